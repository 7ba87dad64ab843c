/*
 * Builds the popup in its constructor but does not display it. Its one button sits in the
 * KGPrivacy window group, and when tapped it closes the window, reports agreement to KGPrivacy and
 * saves the version under "last_global_privacy_version".
 */
package com.lorlabex.privacy.impl.view;

import android.text.SpannableString;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;

import org.json.JSONArray;

/**
 * privacy_type 2: the config's tip message with each item's link and one agree button, which
 * reports 0 and stores the version.
 */
public class KGMessagePrivacyPopViewImp extends KGLocalPrivacyPopView {

    public KGMessagePrivacyPopViewImp(JSONArray privacy, long version) {
        SpannableString message = new SpannableString(KGPrivacy.getInstance().getConfig().tipMessage);
        SpanUtil.appendLinks(message, privacy);
        // The shared group id puts this popup with the other KGPrivacy windows.
        setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGMessagePrivacyPopViewImp.class.getName())
                .setMessage(message)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(getContext(), "kg_privacy_message_agree"))
                .setSecondBtnClickListener((v, view) -> {
                    // The window closes first, then the result is reported, and only then is the
                    // version saved.
                    v.closeCurrentWindow();
                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                });
        // Only the second button exists, so layoutViews centers it in the row.
        layoutViews();
    }
}
