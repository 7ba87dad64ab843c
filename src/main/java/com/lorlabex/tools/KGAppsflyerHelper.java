/*
 * Holds one process-wide app id in a static field, which is null until setAppId is called.
 */
package com.lorlabex.tools;

/**
 * Keeps the AppsFlyer app id for the attribution service, which is not part of this SDK.
 */
public class KGAppsflyerHelper {

    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
