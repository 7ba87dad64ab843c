/*
 * Exercises account deletion and restore against a test server, through the SDK's public calls.
 * Each test triggers a call whose AccountCallback appends the JSON answer to results, and result()
 * waits for and takes the oldest answer, so assertions read answers in arrival order. The deletion
 * tests find the web window through KGWindowManager and act as the page would: they fetch its URL,
 * post its form, and call the JavaScript bridge object directly.
 */
package com.lorlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorlabex.privacy.AccountCallback;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.KGWindowManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountTest extends SdkTestBase {

    /**
     * nanoTime makes the fpid differ between test instances.
     */
    private final String fpid = "acc-" + System.nanoTime();
    /**
     * A thread-safe list, because the callback and the waiting test thread may run on different
     * threads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final AccountCallback callback = results::add;

    private JSONObject result() throws Exception {
        await(() -> !results.isEmpty());
        // Removing the head means each call consumes one answer, so two calls in a row read two
        // separate answers.
        return new JSONObject(results.remove(0));
    }

    private void restore(String url, String gameId) {
        KGPrivacy.getInstance().restoreAccount(url, "{\"gameId\":\"" + gameId + "\",\"fpid\":\"" + fpid + "\",\"lang\":\"en\",\"token\":\"t1\"}", callback);
    }

    /**
     * What the page's browser does: a GET, or a form POST.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getInputStream throws for error statuses, so a failing page makes the test fail here.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    @Test
    public void deleteThroughThePageThenRestore() throws Exception {
        KGPrivacy.getInstance().openAccountDelete(baseUrl, "{\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\"}", callback);
        KGWindow web = KGWindowManager.getNativeWindow(KGDeleteAccountWebView.class);
        String url = webUrl();
        assertTrue(url.startsWith(baseUrl + "/home?params="));
        // The params value is URL-encoded Base64 of JSON. It is taken from after the first "=",
        // then URL-decoded, Base64-decoded and parsed.
        JSONObject params = new JSONObject(new String(Base64.getDecoder().decode(URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8"))));
        assertEquals("1.0.13", params.getString("sdk_ver"));
        assertEquals("KG Game", params.getString("game_name"));
        assertEquals(0, params.getInt("notch_width"));
        // A plain GET of the same URL, as the page's browser would do.
        String page = http(url, null);
        // The page text is the assertion message, so a failure shows what was served.
        assertTrue(page, page.contains("game_name: KG Game") && page.contains("fpid: " + fpid));

        // the page's Delete button posts its form; the answer closes the window through the bridge
        assertTrue(http(baseUrl + "/home/delete", "gameId=1001&fpid=" + fpid).contains("KGBridge.closeWeb(0)"));
        ((KGDeleteAccountWebView) shadowOf((WebView) web.getChildAt(0)).getJavascriptInterface("KGBridge")).closeWeb(0);
        assertEquals("{\"code\":0,\"msg\":\"No!\"}", result().toString());
        // After the bridge close, no delete window is registered any more.
        assertNull(KGWindowManager.getNativeWindow(KGDeleteAccountWebView.class));

        // The same fpid and gameId are restored right after the deletion.
        restore(baseUrl, "1001");
        assertEquals("{\"code\":0,\"msg\":\"account restored\"}", result().toString());
    }

    @Test
    public void closeButtonEndsWithCodeOne() throws Exception {
        KGPrivacy.getInstance().openAccountDelete(baseUrl, "{\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\"}", callback);
        // Closing by the close button should answer code 1 and leave no windows open.
        clickClose(KGWindowManager.getNativeWindow(KGDeleteAccountWebView.class));
        assertEquals(1, result().getInt("code"));
        assertEquals(0, KGWindowManager.getNativeWindowCount());
    }

    @Test
    public void restoreWithoutPendingDeletionIsRefusedAndKeepsGameId() throws Exception {
        restore(baseUrl, "2002");
        assertEquals(1002, result().getInt("code"));
        // The refused restore still leaves 2002 as the config's game id.
        assertEquals("2002", KGPrivacy.getInstance().getConfig().getGameId());
    }

    @Test
    public void transportAndBodyErrors() throws Exception {
        // Nothing listens on localhost port 1, so the connection fails.
        restore("http://localhost:1", "1001");
        assertTrue(result().getString("msg").startsWith("unknown mistake"));
        // the server's 404 page is not JSON
        restore(baseUrl + "/nowhere", "1001");
        assertEquals(9999, result().getInt("code"));

        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // below.
        HttpServer noCode = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noCode.createContext("/", ex -> {
            // A length of 0 tells HttpServer to send the body chunked, of any length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("{\"msg\":\"no code\"}".getBytes("UTF-8"));
            }
        });
        noCode.start();
        restore("http://localhost:" + noCode.getAddress().getPort(), "1001");
        // A body without "code" is answered with -1, and its msg is passed through.
        assertEquals("{\"code\":-1,\"msg\":\"no code\"}", result().toString());

        // a page that can't be opened still answers
        KGPrivacy.getInstance().openAccountDelete(baseUrl, "not json", callback);
        // Text that is not JSON for the open call ends with code 9999, as the 404 body did.
        assertEquals(9999, result().getInt("code"));
        // Stops the extra server at once, with no delay.
        noCode.stop(0);
    }
}
