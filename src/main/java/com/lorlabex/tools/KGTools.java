/*
 * Holds the process-wide context, package name and current activity that the other helpers read.
 * setContext must run first, because showKGView, UIUtil's screen sizes and the permission checks
 * all read the values it stores. sendEmail builds a mailto intent and hands it to
 * AppStoreUtil.start.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

/**
 * The SDK's start: the host hands its activity (or, early, its application) to setContext.
 */
public class KGTools {

    public static String pkgName;

    private static Context appContext;
    private static Activity activity;

    public static void setContext(Context context) {
        // Only the application context is kept, so a passed activity is not held through this
        // field.
        appContext = context.getApplicationContext();
        pkgName = context.getPackageName();
        // A non-activity context leaves the previously stored activity in place, so an early call
        // with the application does not clear a later activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Adds the window over the activity's content and registers it.
     */
    public static void showKGView(KGWindow window) {
        // Needs an activity from setContext, otherwise this call throws NullPointerException on
        // the null field.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        KGWindowManager.add(window);
    }

    /**
     * @param addresses separated by semicolons
     * @return whether a mail app was started
     */
    public static boolean sendEmail(String addresses, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.split(";"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return AppStoreUtil.start(intent);
    }
}
