/*
 * Keeps a process-wide list of shown windows in showing order. add and remove are package-private,
 * so only KGTools.showKGView and KGWindow.closeCurrentWindow change the list. The lookups and
 * close-by-name methods read or walk that list, so they only see windows that went through those
 * two paths.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The open KG windows, in the order they were shown.
 */
public class KGWindowManager {

    /**
     * Windows stay in the list until closeCurrentWindow runs, even if their view was detached some
     * other way.
     */
    private static final List<KGWindow> WINDOWS = new ArrayList<>();

    static void add(KGWindow window) {
        WINDOWS.add(window);
    }

    static void remove(KGWindow window) {
        WINDOWS.remove(window);
    }

    public static void closeWindow(String group, String identifier) {
        // Works on a copy because closeCurrentWindow removes the window from WINDOWS, which would
        // break iteration over the live list.
        for (KGWindow window : new ArrayList<>(WINDOWS)) {
            // TextUtils.equals is null-safe, so a null group or identifier matches windows whose
            // value is also null.
            if (TextUtils.equals(group, window.getWindowGroup()) && TextUtils.equals(identifier, window.getWindowIdentifier())) {
                window.closeCurrentWindow();
            }
        }
    }

    public static void closeWindowsByGroup(String group) {
        for (KGWindow window : new ArrayList<>(WINDOWS)) {
            if (TextUtils.equals(group, window.getWindowGroup())) {
                window.closeCurrentWindow();
            }
        }
    }

    /**
     * The last open window of that class, or null.
     */
    public static KGWindow getNativeWindow(Class<?> clazz) {
        // Searches from the end, so the most recently shown window wins. The class must match
        // exactly, so a subclass does not count.
        for (int i = WINDOWS.size() - 1; i >= 0; i--) {
            if (WINDOWS.get(i).getClass() == clazz) {
                return WINDOWS.get(i);
            }
        }
        return null;
    }

    public static int getNativeWindowCount() {
        return WINDOWS.size();
    }
}
