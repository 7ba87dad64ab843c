/*
 * Shows a centered progress spinner in a window whose backdrop alpha comes from the given dim
 * amount, built only through create.
 */
package com.lorlabex.common.view;

import android.graphics.Color;
import android.widget.ProgressBar;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindow;

/**
 * A KG window with a progress spinner over the game.
 */
public class KGLoadingView extends KGWindow {

    private KGLoadingView(float dimAmount) {
        super(KGTools.getActivity());
        // Example: dimAmount 0.6 gives alpha (int)(0.6 * 255) = 153 over black.
        setBackgroundColor(Color.argb((int) (dimAmount * 255), 0, 0, 0));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(new ProgressBar(getContext()), lp);
    }

    /**
     * @param dimAmount 0 (clear) to 1 (black) behind the spinner
     */
    public static KGLoadingView create(float dimAmount) {
        return new KGLoadingView(dimAmount);
    }
}
