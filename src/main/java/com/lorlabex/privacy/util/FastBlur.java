/*
 * Approximates a blur by downscaling and upscaling with bilinear filtering.
 */
package com.lorlabex.privacy.util;

import android.graphics.Bitmap;
import android.view.View;

public class FastBlur {

    /**
     * Blurs by shrinking the bitmap by radius and scaling it back up to w x h with filtering.
     */
    public static Bitmap doBlur(Bitmap bitmap, View view, int w, int h, int radius) {
        // A radius of 0 or less counts as 1, which gives no blur. Example: w 1080, h 720, radius 8
        // shrinks to 135x90 before scaling back.
        int r = Math.max(1, radius);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / r), Math.max(1, h / r), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }
}
