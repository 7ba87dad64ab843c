/*
 * Ends the app by finishing the activity and then killing the process.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.os.Process;

public class AppUtil {

    /**
     * Finishes the activity and ends the process.
     */
    public static void exitApp() {
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            activity.finish();
        }
        // The process is killed even when there is no activity.
        Process.killProcess(Process.myPid());
    }

    public static void exitApp(long delayMs) {
        // Posts exitApp to the UI thread after the delay.
        ThreadUtil.runOnUI(AppUtil::exitApp, delayMs);
    }
}
