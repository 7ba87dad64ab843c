/*
 * Subclass of the hint dialog that sets the message's movement method while the dialog is built.
 */
package com.lorlabex.privacy.impl.view;

import android.text.method.LinkMovementMethod;

import com.lorlabex.common.view.KGHintView;

/**
 * The privacy dialog: a KGHintView whose message links can be tapped.
 */
public class KGLocalPrivacyPopView extends KGHintView {

    @Override
    protected void initView() {
        super.initView();
        // Runs inside KGHintView's constructor right after tv_message exists; ClickableSpans react
        // to taps only with LinkMovementMethod set.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
