/*
 * Opens a URL in the SDK's web window with no close callback.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;

import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.KGTools;

public class PrivacyWebUtils {

    /**
     * Opens the url in the SDK's web window.
     */
    public static void showPrivacyWeb(Activity activity, String url) {
        // The null listener means closing the window reports nothing.
        KGTools.showKGView(new KGDeleteAccountWebView(activity, url, null));
    }
}
