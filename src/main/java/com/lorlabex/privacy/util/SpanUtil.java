/*
 * Adds styling and click spans to spannable text at the places where given words occur.
 */
package com.lorlabex.privacy.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.tools.KGTools;

import org.json.JSONArray;

public class SpanUtil {

    /**
     * Sets the span over the first place where value stands in the text; nothing when it is not
     * there.
     */
    public static void appendSpan(SpannableString ss, String value, Object span) {
        // Only the first occurrence is used. Example: in "Read Terms and Terms" the value "Terms"
        // spans 5 to 10; an empty value gives -1 and sets nothing.
        int start = TextUtils.isEmpty(value) ? -1 : ss.toString().indexOf(value);
        if (start >= 0) {
            ss.setSpan(span, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each privacy item's words become a link that opens the item's page in the SDK's web window.
     */
    public static void appendLinks(SpannableString ss, JSONArray privacy) {
        // A null array makes the loop run zero times.
        for (int i = 0; privacy != null && i < privacy.length(); i++) {
            // A new bean each pass, captured by the span below, so each link opens its own item's
            // page.
            PrivacyBean bean = new PrivacyBean(privacy.optJSONObject(i));
            appendSpan(ss, bean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the page first, then logs the click.
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), bean.getLink());
                    BiUtil.clickPrivacyUrlBI(bean.getLink());
                }
            });
            // The color is a separate span over the same first occurrence, so text that gets the
            // link also gets the color.
            appendSpan(ss, bean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
        }
    }
}
