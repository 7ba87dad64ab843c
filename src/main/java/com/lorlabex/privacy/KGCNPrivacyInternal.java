/*
 * Drives the mainland privacy check. It fetches the state with the stored params, caches the
 * returned privacy items in KGPrivacy's config, and reports through the callback. When the server
 * says the user has not yet allowed it, it opens a two-button popup instead of reporting.
 * updatePrivacy must run first, or every request goes out with empty values.
 */
package com.lorlabex.privacy;

import android.text.SpannableString;

import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * 国内隐私 内部逻辑: the privacy state comes from the server (lang "cn").
 */
public enum KGCNPrivacyInternal {

    INSTANCE;

    // baseUrl, gameId, fpid, pkg_channel as given to KGPrivacy.updatePrivacy
    private JSONObject params = new JSONObject();

    /**
     * Replaces every param at once; missing keys later read as empty strings through optString.
     */
    public void updatePrivacy(String config) {
        params = JsonUtil.buildJSONObject(config);
    }

    /**
     * Result codes: -1 disagree, 0 agree (through KGPrivacy.agreePrivacy), 1 already allowed,
     * 2 server error.
     */
    public void openLocalPrivacy(final PrivacyCallback callback) {
        // Always sends "0" as the last known version.
        ApiManager.getGlobalPrivacy(params.optString("baseUrl"), params.optString("gameId"), params.optString("fpid"), "cn",
                params.optString("pkg_channel"), "0", new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d(KGPrivacy.TAG, "[ApiManager|openLocalPrivacy|onResponse]==> " + response.toString());
                        JSONObject result = response.toJSONObject();
                        JSONObject ret = result.optJSONObject("ret");
                        // A missing code counts as -1, so both a non-zero code and an absent ret
                        // end as result 2.
                        if (result.optInt("code", -1) != 0 || ret == null) {
                            // The HTTP status code is appended to the message for diagnosis.
                            callback.onPrivacyCallback(KGPrivacy.getInstance().getResult(2, "server error!" + response.code()));
                            return;
                        }
                        // The items are cached before either branch, so later lookups by key work
                        // whether or not the popup opens.
                        KGPrivacy.getInstance().getConfig().updatePrivacyBean(ret.optJSONArray("privacy"));
                        // With allowed true the callback gets 1 and no popup is shown.
                        if (ret.optBoolean("allowed")) {
                            callback.onPrivacyCallback(KGPrivacy.getInstance().getResult(1, "already allowed!"));
                        } else {
                            showPopView(ret, callback);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.e(KGPrivacy.TAG, "[ApiManager|openLocalPrivacy|onError]==> " + response.toString());
                        callback.onPrivacyCallback(KGPrivacy.getInstance().getResult(2, "server error!" + response.message()));
                    }
                });
    }

    /**
     * The content text gets a link on each item's words. The first button disagrees and the second
     * agrees. The popup has no close button and is not cancelable, so the user must pick one of
     * the two.
     */
    private void showPopView(JSONObject ret, PrivacyCallback callback) {
        SpannableString message = new SpannableString(ret.optString("content"));
        SpanUtil.appendLinks(message, ret.optJSONArray("privacy"));
        PopWindowUtil.show(new KGLocalPrivacyPopView(), ret.optString("pop_title"), message, false,
                ret.optString("pop_disagree"), ret.optString("pop_agree"), (v, view) -> {
                    // The popup closes before -1 is reported, so the callback does not run with
                    // the popup still on screen.
                    v.closeCurrentWindow();
                    callback.onPrivacyCallback(KGPrivacy.getInstance().getResult(-1, "disagree!"));
                },
                // agreePrivacy closes the KGPrivacy group, this view with it.
                (v, view) -> KGPrivacy.getInstance().agreePrivacy(), null);
    }
}
