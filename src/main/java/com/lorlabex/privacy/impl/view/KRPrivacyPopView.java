/*
 * Swaps the dialog's scroll content for a column of the message followed by checkboxes, and tracks
 * them so the caller can check that all are ticked.
 */
package com.lorlabex.privacy.impl.view;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The Korean privacy popup: the message, then one checkbox per item to agree to.
 */
public class KRPrivacyPopView extends KGLocalPrivacyPopView {

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * Runs after KGHintView's constructor, so scrollView and tv_message already exist; agreeItems
     * is read without a null check and must be non-null.
     */
    public KRPrivacyPopView(JSONArray agreeItems) {
        // A ScrollView hosts a single child, so the message moves into a vertical column that
        // becomes that child.
        scrollView.removeView(tv_message);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(tv_message);
        for (int i = 0; i < agreeItems.length(); i++) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(agreeItems.optString(i));
            // Checkbox text copies the message color so it stays readable on the dark box.
            checkBox.setTextColor(tv_message.getCurrentTextColor());
            content.addView(checkBox);
            // Kept in order for checkAllAgree.
            checkBoxes.add(checkBox);
        }
        scrollView.addView(content);
    }

    /**
     * With no items the loop never runs and the result is true.
     */
    public boolean checkAllAgree() {
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
