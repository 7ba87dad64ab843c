/*
 * A full-screen layer that both the close paths and KGWindowManager use to find and remove
 * windows. The group and identifier are plain labels that the manager matches. closeCurrentWindow
 * detaches the view and unregisters it, so it serves both a tap on the background and a close by
 * name.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A KG window: a full-screen layer over the game, with the group and identifier that
 * KGWindowManager finds it by. It takes the touches meant for the game; a tap outside its content
 * closes it only when it is cancelable.
 */
public class KGWindow extends RelativeLayout {

    private String windowGroup;
    private String windowIdentifier;
    private boolean cancelable;

    public KGWindow(Context context) {
        super(context);
        // Setting a click listener makes the view clickable, so it takes taps even when cancelable
        // is false; cancelable starts false.
        setOnClickListener(v -> {
            if (cancelable) {
                closeCurrentWindow();
            }
        });
    }

    public String getWindowGroup() {
        return windowGroup;
    }

    public String getWindowIdentifier() {
        return windowIdentifier;
    }

    public void setWindowGroup(String windowGroup) {
        this.windowGroup = windowGroup;
    }

    public void setWindowIdentifier(String windowIdentifier) {
        this.windowIdentifier = windowIdentifier;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void closeCurrentWindow() {
        // A window that was never added, or was already removed, has no ViewGroup parent and skips
        // the detach.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Unregistering always runs, and removing a window that is not in the list does nothing,
        // so closing twice does no harm.
        KGWindowManager.remove(this);
    }
}
