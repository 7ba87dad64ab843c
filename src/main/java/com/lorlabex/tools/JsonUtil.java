/*
 * Wraps org.json so that the callers get simpler failure rules. The two parse helpers turn bad
 * text into an unchecked IllegalArgumentException, and the put helpers log a failed put and carry
 * on instead of throwing. The one-argument put builds a new object through the two-argument put,
 * so both share the same logging.
 */
package com.lorlabex.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Throws IllegalArgumentException for text that is not a JSON object, so callers reach their
     * "param error" paths.
     */
    public static JSONObject buildJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a json object: " + json, e);
        }
    }

    public static JSONArray buildJSONArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a json array: " + json, e);
        }
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "JsonUtil.put " + key, e);
        }
    }

    public static JSONObject put(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, key, value);
        return jsonObject;
    }
}
