/*
 * Moves work between threads: runOnUI targets the main looper through one shared Handler, and
 * start launches a fresh background thread.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs now when already on the UI thread, else posts to it.
     */
    public static void runOnUI(Runnable runnable) {
        // On the main thread the runnable runs inline, before this method returns; from any other
        // thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUI(Runnable runnable, long delayMs) {
        // Always posts, even on the main thread, so the runnable runs after at least delayMs.
        MAIN.postDelayed(runnable, delayMs);
    }

    public static void start(Runnable runnable) {
        // Each call makes a new thread named "kg-sdk"; no pool is used.
        new Thread(runnable, "kg-sdk").start();
    }
}
