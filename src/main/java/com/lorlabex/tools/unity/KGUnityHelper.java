/*
 * Copies each top-level key and value of a JSON object sent from Unity into the SDK's
 * SharedPreferences as strings, through SPUtil.
 */
package com.lorlabex.tools.unity;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class KGUnityHelper {

    /**
     * Stores the keys and values that Unity sends ({"key1":"value1"}) on the native side.
     */
    public static void setUpdateNativeDataHandler(String json) {
        try {
            // Text that is not a JSON object throws IllegalArgumentException here, which is caught
            // below, so nothing is stored.
            JSONObject data = JsonUtil.buildJSONObject(json);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns other value types into text, so {"n":5} stores "5". Each key is
                // applied separately.
                SPUtil.putString(KGTools.getAppContext(), key, data.optString(key));
            }
        } catch (Exception e) {
            // The whole JSON text goes into the warning so the rejected input can be seen.
            KGLog.w("[sdk-log-tools]", "setUpdateNativeDataHandler: " + json, e);
        }
    }
}
