/*
 * Reads resources through a given context or through KGTools' application context, so setContext
 * must run before scWidth and scHeight.
 */
package com.lorlabex.tools;

import android.content.Context;

public class UIUtil {

    /**
     * The string resource of that name in the context's package, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for a missing name, which maps to "".
        return id == 0 ? "" : context.getString(id);
    }

    public static int scWidth() {
        // The pixel width of the current display metrics, which follows the current orientation.
        return KGTools.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int scHeight() {
        return KGTools.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }
}
