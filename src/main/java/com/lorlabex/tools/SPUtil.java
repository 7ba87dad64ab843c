/*
 * Reads and writes a few value types in one private SharedPreferences file named by SP_NAME, with
 * every call taking the context explicitly. There is no getString, so strings stored through
 * putString are read elsewhere by that name.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, all in one SharedPreferences file.
 */
public class SPUtil {

    public static final String SP_NAME = "kg_sdk_sp";

    /**
     * Looked up on every call. Android returns the same instance for the same name within a
     * process, so repeated calls share one in-memory map.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBool(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
