/*
 * Thin static wrappers over android.util.Log that keep the SDK's tag-and-message calls in one
 * place; two of the helpers build the message from several values before logging it.
 */
package com.lorlabex.tools;

import android.util.Log;

import java.text.MessageFormat;

/**
 * SDK log, over android.util.Log.
 */
public class KGLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The messages are joined into one line.
     */
    public static void i(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // StringBuilder.append(Object) uses String.valueOf and adds no separator, so i(tag,
            // "a", null, 1) logs "anull1".
            sb.append(msg);
        }
        Log.i(tag, sb.toString());
    }

    /**
     * The pattern follows MessageFormat rules, so i_F(tag, "x={0}", 5) logs "x=5", and a single
     * quote in the pattern starts quoted text.
     */
    public static void i_F(String tag, String pattern, Object... args) {
        Log.i(tag, MessageFormat.format(pattern, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
