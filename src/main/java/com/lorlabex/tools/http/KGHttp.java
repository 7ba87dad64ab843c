/*
 * Sends a form-encoded GET or POST and hands the result back through Callback. get and post build
 * a form string and call request. request opens the connection on a new background thread, reads
 * the status and body, and posts exactly one callback to the main thread: onResponse for 2xx,
 * onError for any other status or a thrown exception. Every outcome is wrapped in a KGResponse,
 * and code -1 marks a transport failure.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous form requests over HttpURLConnection; the callback runs on the main thread.
 */
public class KGHttp {

    public static String encode(String value) {
        try {
            // Every JVM supports UTF-8, so the checked exception below is only rethrown as
            // unchecked. URLEncoder turns spaces into "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void get(String url, Map<String, String> params, Callback callback) {
        request("GET", url + "?" + form(params), null, callback);
    }

    public static void post(String url, Map<String, String> params, Callback callback) {
        request("POST", url, form(params), callback);
    }

    /**
     * For example, {a="x y", b=null} gives "a=x+y&b=". Pairs follow the map's iteration order, and
     * a null map throws NullPointerException.
     */
    private static String form(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return sb.toString();
    }

    private static void request(String method, String url, String body, Callback callback) {
        ThreadUtil.start(() -> {
            KGResponse response;
            boolean ok = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each get up to 10 seconds; a timeout throws and is
                // reported as code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                // Only POST passes a body, which may be an empty string, so GET never opens an
                // output stream.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                int code = connection.getResponseCode();
                ok = code >= 200 && code < 300;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // HttpURLConnection throws from getInputStream on error statuses, so non-2xx
                // bodies come from the error stream, which can be null when there is no body.
                InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        FileUtil.copy(stream, out);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                response = new KGResponse(code, connection.getResponseMessage(), out.toString("UTF-8"));
                connection.disconnect();
            } catch (Exception e) {
                // Any failure, including a malformed URL or a timeout, becomes code -1 with the
                // exception's text as the message and an empty body.
                response = new KGResponse(-1, e.toString(), "");
            }
            // These copies are effectively final so the main-thread lambda can read them.
            final KGResponse result = response;
            final boolean success = ok;
            ThreadUtil.runOnUI(() -> {
                if (success) {
                    callback.onResponse(result);
                } else {
                    callback.onError(result);
                }
            });
        });
    }
}
