/*
 * Configures any KGHintView subclass as a privacy popup in one call and shows it. It gives the
 * popup a shared group id, uses its class name as its window id, and sets both button images.
 */
package com.lorlabex.privacy.util;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;

import org.json.JSONArray;

/**
 * The privacy popups, in the KGPrivacy window group. l0/l1 go to the first/second button,
 * l2 (may be null) to the close button; cancelable lets a tap outside close the window.
 */
public class PopWindowUtil {

    /**
     * No close button for this popup, since l2 is null.
     */
    public static GlobalPrivacyPopView showGlobalView(String title, CharSequence msg, boolean cancelable, String btn0, String btn1,
                                                      OnKGClickListener<KGHintView> l0, OnKGClickListener<KGHintView> l1) {
        return show(new GlobalPrivacyPopView(), title, msg, cancelable, btn0, btn1, l0, l1, null);
    }

    /**
     * agreeItems become the view's checkboxes.
     */
    public static KRPrivacyPopView showKrPrivacyView(String title, CharSequence msg, String agreeThenConfirm, boolean cancelable, String btn0, String btn1,
                                                     JSONArray agreeItems, OnKGClickListener<KGHintView> l0, OnKGClickListener<KGHintView> l1, OnKGClickListener<KGHintView> l2) {
        // The returned view lets the caller call checkAllAgree later.
        return show(new KRPrivacyPopView(agreeItems), title, msg, cancelable, btn0, btn1, l0, l1, l2);
    }

    public static ExitAppPopView showExitAppView(String title, CharSequence msg, boolean cancelable, String btn0, String btn1,
                                                 OnKGClickListener<KGHintView> l0, OnKGClickListener<KGHintView> l1, OnKGClickListener<KGHintView> l2) {
        return show(new ExitAppPopView(), title, msg, cancelable, btn0, btn1, l0, l1, l2);
    }

    /**
     * Returns the same view, still typed as the caller's subclass.
     */
    public static <T extends KGHintView> T show(T view, String title, CharSequence msg, boolean cancelable, String btn0, String btn1,
                                                OnKGClickListener<KGHintView> l0, OnKGClickListener<KGHintView> l1, OnKGClickListener<KGHintView> l2) {
        // Both button setters always run, so both buttons always exist and layoutViews puts them
        // at the row's two ends.
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(view.getClass().getName())
                .setTitleText(title)
                .setMessage(msg)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(btn0)
                .setFirstBtnClickListener(l0)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(btn1)
                .setSecondBtnClickListener(l1);
        // Without l2 the close button stays hidden.
        if (l2 != null) {
            view.setCloseBtnClickListener(l2);
        }
        view.setCancelable(cancelable);
        // show() places the buttons and displays the window, so nothing should be added to it
        // after this.
        view.show();
        return view;
    }
}
