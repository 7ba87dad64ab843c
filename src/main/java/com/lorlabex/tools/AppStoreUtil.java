/*
 * Opens app store pages and deeplinks. Every launch goes through start, which first checks that
 * some installed app can handle the intent.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Store pages and deeplinks. The store's review service is not part of this SDK: in-app review is
 * the store app's page for this app, offered when the device has the store app.
 */
public class AppStoreUtil {

    /**
     * The package name whose presence decides in-app review support and which the review intent
     * targets.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    public static void openAppStore() {
        openStorePage(KGTools.pkgName);
    }

    /**
     * When the deeplink has no handler and market is true, the target app's store page opens
     * instead; with market false nothing opens.
     */
    public static void openAppForDeepLink(String packageName, String deeplink, boolean market) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        if (!start(intent) && market) {
            openStorePage(packageName);
        }
    }

    /**
     * Supported only when the store package is installed; getPackageInfo throws when it is
     * missing.
     */
    public static boolean isSupportedInAppReview() {
        try {
            KGTools.getAppContext().getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openInAppReview() {
        if (isSupportedInAppReview()) {
            // Targets the store app directly, so no chooser appears.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + KGTools.pkgName));
            start(intent.setPackage(STORE_PACKAGE));
        } else {
            KGLog.w("[sdk-log]", "openInAppReview: no store app on this device");
        }
    }

    /**
     * Tries the market scheme first and falls back to the web store page when nothing handles it.
     */
    private static void openStorePage(String packageName) {
        if (!start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Starts the intent from the activity when an app on the device handles it.
     */
    static boolean start(Intent intent) {
        // A null result means no app can handle the intent, so it is not launched.
        if (intent.resolveActivity(KGTools.getAppContext().getPackageManager()) == null) {
            KGLog.w("[sdk-log]", "no app handles " + intent);
            return false;
        }
        KGTools.getActivity().startActivity(intent);
        return true;
    }
}
