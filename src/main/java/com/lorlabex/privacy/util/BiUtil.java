/*
 * Writes privacy analytics events as info log lines under one tag.
 */
package com.lorlabex.privacy.util;

import com.lorlabex.tools.KGLog;

/**
 * BI events, as log lines: the BI service is not part of this SDK.
 */
public class BiUtil {

    /**
     * Every event below logs under this tag, so a single filter catches them all.
     */
    private static final String TAG = "[sdk-log-privacy-bi]";

    /**
     * @param type 0 first time, 1 a newer version
     */
    public static void openPrivacyBI(int type) {
        KGLog.i(TAG, "open_privacy type=", type);
    }

    /**
     * @param type 0 disagree, 1 agree
     */
    public static void clickPrivacyBtBI(int type) {
        KGLog.i(TAG, "click_privacy_bt type=", type);
    }

    /**
     * @param type 0 back to the privacy, 1 exit
     */
    public static void clickExitBtBI(int type) {
        KGLog.i(TAG, "click_exit_bt type=", type);
    }

    public static void clickPrivacyUrlBI(String url) {
        KGLog.i(TAG, "click_privacy_url url=", url);
    }
}
