/*
 * Stand-in for the SDK's privacy and account server, which can't be had here: a small working
 * replacement on the JDK's HTTP server, on loopback. The privacy texts come from privacy.json
 * beside this file, one entry a language ("en" when the language has none). State is kept in
 * memory: each user's (gameId, fpid) agreed version and the accounts marked for deletion.
 *
 * GET  /privacy/state   gameId, fpid, lang  -> {"code":0,"ret":{..texts.., "allowed":bool}}
 * POST /privacy/agree   gameId, fpid, lang  -> {"code":0,"msg":..}; the user agreed to lang's version
 * POST /account/cancel  gameId, fpid, token -> {"code":0,..} when a deletion was pending, else 1002
 * GET  /home?params=    the account deletion page (params: URL-encoded Base64 of a JSON object)
 * POST /home/delete     gameId, fpid: marks the account; the page closes with KGBridge.closeWeb(0)
 * Missing gameId or fpid (or token) answers code 1001.
 *
 * Start alone: java server.PrivacyServer [port] (see README).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyServer {

    public static final String DATA = "stubs/server/privacy.json";

    private final HttpServer http;
    private final JSONObject texts;
    private final Map<String, Long> agreed = new ConcurrentHashMap<>();
    private final Set<String> deleting = ConcurrentHashMap.newKeySet();

    public PrivacyServer(int port) throws IOException, JSONException {
        texts = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/privacy/state", p -> {
            if (user(p) == null) {
                return answer(1001, "gameId and fpid are required");
            }
            JSONObject ret = new JSONObject(lang(p).toString());
            ret.put("allowed", agreed.getOrDefault(user(p), -1L) >= ret.optLong("version"));
            return answer(0, "ok").put("ret", ret);
        });
        route("/privacy/agree", p -> {
            if (user(p) == null) {
                return answer(1001, "gameId and fpid are required");
            }
            agreed.put(user(p), lang(p).optLong("version"));
            return answer(0, "agreed");
        });
        route("/account/cancel", p -> {
            if (user(p) == null || p.getOrDefault("token", "").isEmpty()) {
                return answer(1001, "gameId, fpid and token are required");
            }
            return deleting.remove(user(p)) ? answer(0, "account restored") : answer(1002, "no deletion pending");
        });
        route("/home", p -> {
            JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(p.getOrDefault("params", "")), StandardCharsets.UTF_8));
            StringBuilder page = new StringBuilder();
            for (String key : new String[]{"game_name", "gameId", "fpid", "sdk_ver", "notch_width"}) {
                page.append("<p>").append(key).append(": ").append(esc(json.optString(key))).append("</p>");
            }
            return page + "<form method=post action=/home/delete>"
                    + "<input type=hidden name=gameId value=\"" + esc(json.optString("gameId")) + "\">"
                    + "<input type=hidden name=fpid value=\"" + esc(json.optString("fpid")) + "\">"
                    + "<button>Delete account</button></form>"
                    + "<button onclick=\"KGBridge.closeWeb(1)\">Keep account</button>";
        });
        route("/home/delete", p -> {
            if (user(p) == null) {
                return "<p>Unknown account.</p><script>KGBridge.closeWeb(1)</script>";
            }
            deleting.add(user(p));
            return "<p>Account marked for deletion.</p><script>KGBridge.closeWeb(0)</script>";
        });
    }

    /**
     * A JSON answer, or HTML for a page; a request it can't read answers 400.
     */
    private void route(String path, Route route) {
        http.createContext(path, ex -> {
            int status = 200;
            Object answer;
            try {
                answer = route.answer(params(ex));
            } catch (Exception e) {
                status = 400;
                answer = esc(e.toString());
            }
            boolean json = answer instanceof JSONObject;
            byte[] bytes = (json ? answer.toString() : "<html><meta charset=utf-8><body>" + answer + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/html") + "; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private interface Route {

        Object answer(Map<String, String> p) throws Exception;
    }

    public PrivacyServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static String user(Map<String, String> p) {
        String gameId = p.getOrDefault("gameId", "");
        String fpid = p.getOrDefault("fpid", "");
        return gameId.isEmpty() || fpid.isEmpty() ? null : gameId + "|" + fpid;
    }

    private JSONObject lang(Map<String, String> p) {
        JSONObject entry = texts.optJSONObject(p.getOrDefault("lang", ""));
        return entry != null ? entry : texts.optJSONObject("en");
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * The query's and the form body's parameters.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        PrivacyServer server = new PrivacyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787).start();
        System.out.println("privacy server stand-in on http://localhost:" + server.port());
    }
}
