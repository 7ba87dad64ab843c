/*
 * Measures the display cutout's largest safe inset.
 */
package com.lorlabex.privacy.util;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.KGTools;

public class ScaleUtil {

    /**
     * The display cutout's widest side inset in px, 0 when there is none.
     */
    public static int getMaxNotchWidth() {
        // getRootWindowInsets is null when the decor view is not attached, which is treated like
        // having no cutout.
        WindowInsets insets = KGTools.getActivity().getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Example: insets left 0, right 0, top 80, bottom 0 give 80.
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }
}
