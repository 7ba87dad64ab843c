/*
 * Builds the request parameters for the privacy-state, agree and account-cancel endpoints and
 * passes them to KGHttp with the caller's callback. It parses no responses.
 */
package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The privacy and account server's calls.
 */
public class ApiManager {

    /**
     * LinkedHashMap keeps insertion order, so gameId, fpid and lang always come first, followed by
     * any extras.
     */
    private static Map<String, String> params(String gameId, String fpid, String lang) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", gameId);
        params.put("fpid", fpid);
        params.put("lang", lang);
        return params;
    }

    /**
     * Answers {"code":0,"ret":{version, allowed, privacy_type, texts, privacy items...}}.
     */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang, String pkgChannel, String lastVersion, Callback callback) {
        Map<String, String> params = params(gameId, fpid, lang);
        params.put("pkg_channel", pkgChannel);
        params.put("last_version", lastVersion);
        // The path is appended directly to baseUrl.
        KGHttp.get(baseUrl + "/privacy/state", params, callback);
    }

    /**
     * Records the agreement of the user in KGPrivacy's config to its language's current version.
     */
    public static void agreePrivacy(Callback callback) {
        // The values come from KGPrivacy's config, not from any arguments, so that config must be
        // filled before this call.
        KGConfig config = KGPrivacy.getInstance().getConfig();
        KGHttp.post(config.getBaseUrl() + "/privacy/agree", params(config.getGameId(), config.getFpid(), config.getLang()), callback);
    }

    /**
     * Posts the shared three params plus the token.
     */
    public static void cancelUnregister(String baseUrl, String gameId, String fpid, String lang, String token, Callback callback) {
        Map<String, String> params = params(gameId, fpid, lang);
        params.put("token", token);
        KGHttp.post(baseUrl + "/account/cancel", params, callback);
    }
}
