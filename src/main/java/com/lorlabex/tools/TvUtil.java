/*
 * Fits one line of text into a box by measuring it with a copy of the TextView's paint and
 * lowering the size one pixel at a time.
 */
package com.lorlabex.tools;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class TvUtil {

    /**
     * Sets the text and shrinks the paint's current size until the text fits a w x h box,
     * padding left out.
     */
    public static void autoFitTextWithNoPadding(TextView textView, String text, int w, int h) {
        // Measures with a copy so the TextView's own paint is not changed while sizes are tried.
        Paint paint = new Paint(textView.getPaint());
        float size = paint.getTextSize();
        // For example, a 40px text too wide for w is tried at 39, 38 and so on. The loop stops at
        // 1, even if the text still does not fit.
        while (size > 1 && (paint.measureText(text == null ? "" : text) > w || paint.getFontSpacing() > h)) {
            size--;
            paint.setTextSize(size);
        }
        // Uses pixel units because the Paint text size is in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
    }
}
