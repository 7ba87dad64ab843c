/*
 * Hands out view ids from View.generateViewId, which are unique within the process.
 */
package com.lorlabex.tools;

import android.view.View;

public class VTools {

    public static int getId() {
        return View.generateViewId();
    }
}
