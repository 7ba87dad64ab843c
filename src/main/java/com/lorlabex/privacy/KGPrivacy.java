/*
 * Process-wide singleton that fronts the privacy SDK. The host registers a PrivacyCallback, calls
 * updatePrivacy to build mConfig, and then opens consent dialogs, policy pages, permission
 * requests or account deletion. Outcomes reach that callback as a JSON string from getResult, with
 * a numeric code: 0 accepted, 1 already accepted, 2 server error and -1 declined in the paths
 * shown. Windows opened here share the KGPrivacy group id, so agreePrivacy can close the spinner
 * and the consent dialog with one closeWindowsByGroup call. CN, global and account work is handed
 * to the KG*Internal singletons.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionUtil;

import org.json.JSONObject;

public class KGPrivacy {

    public static final String TAG = "[sdk-log-privacy]";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static KGPrivacy instance;

    /**
     * Set by updatePrivacy, or to a default by getConfig; openPrivacyWeb reads the field directly,
     * so one of those must have run first.
     */
    public KGConfig mConfig;
    /**
     * Receives every result. Most paths call it without a null check, so initCallback must come
     * first; handlePrivacyCallback is the only guarded caller.
     */
    private PrivacyCallback privacyCallback;

    static {
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.privacy,Version:local-build,commitId:c01d32b151fed85cbb248515097bc41895716c46,buildTime:2023.09.13-20:49:47");
    }

    private KGPrivacy() {
    }

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }

    public void initCallback(PrivacyCallback callback) {
        privacyCallback = callback;
    }

    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }

    /**
     * Looks up the PrivacyBean for key in mConfig and opens its link in the SDK web page; a
     * missing bean or an empty link only logs an error.
     */
    public void openPrivacyWeb(String key) {
        PrivacyBean bean = mConfig.getPrivacyBean(key);
        if (bean != null && !TextUtils.isEmpty(bean.getLink())) {
            String url = bean.getLink();
            PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url);
        } else {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
        }
    }

    public void agreePrivacy() {
        // The spinner stays up, and cannot be cancelled, until the response or the error arrives.
        showLoading();
        ApiManager.agreePrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                hideLoading();
                JSONObject json = response.toJSONObject();
                KGLog.d(TAG, "[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                // Closes every window in the KGPrivacy group, removing the spinner and the dialog
                // from openLocalPrivacy together.
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // A body without code reads as -1, so only an explicit code 0 counts as accepted;
                // anything else becomes result code 2 with response.code() appended.
                if (json.optInt("code", -1) == 0) {
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                } else {
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.code()));
                }
            }

            @Override
            public void onError(KGResponse response) {
                hideLoading();
                KGLog.e(TAG, "[ApiManager|agreePrivacy|onError]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // Transport failures are also reported as code 2, here with the response message
                // appended.
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }

    /**
     * If the SP_CN_PRIVACY_STATES flag is already stored, the callback gets code 1 at once and no
     * dialog is shown.
     */
    public void openLocalPrivacy() {
        final Activity activity = KGTools.getActivity();

        if (SPUtil.getBool(activity, "SP_CN_PRIVACY_STATES", false)) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
        } else {
            // The link ranges below are fixed character offsets into this localized string. The
            // string must be at least 141 characters long or setSpan throws, and changing its
            // wording moves the links off the intended text.
            Spannable spannableString = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_message"));
            spannableString.setSpan(getClickSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(getClickSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(getClickSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Each range gets its own span instances, because setting one span object again on a
            // Spannable moves it rather than adding a second copy.
            spannableString.setSpan(getForSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(getForSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(getForSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Both buttons close only this dialog. Declining reports -1 and stores nothing, so the
            // dialog appears again next time; accepting reports 0 and stores the flag that
            // short-circuits later calls.
            new KGLocalPrivacyPopView()
                    .setWindowGroupId(KGPrivacy.class.getName())
                    .setWindowId(KGLocalPrivacyPopView.class.getName())
                    .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                    .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                    .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                    .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                    .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                    .setMessage(spannableString)
                    .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView v, View view) {
                            v.closeCurrentWindow();
                            privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                        }
                    })
                    .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView v, View view) {
                            v.closeCurrentWindow();
                            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                            // Written after the callback has run, so the flag is persisted only
                            // once the callback returns.
                            SPUtil.putBool(activity, "SP_CN_PRIVACY_STATES", true);
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns a new colour span for each range, since span objects are not shared between ranges.
     */
    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    /**
     * Every span built here opens the same fixed page, whichever of the three ranges is tapped.
     */
    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            // Clearing the highlight colour stops the TextView painting a selection box over the
            // tapped link; the cast assumes the span lives in a TextView.
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), "http://cdn.example/regist-rules_files/regist-rule.html");
            }
        };
    }

    /**
     * Delegates the CN dialog to KGCNPrivacyInternal and hands it whatever callback is registered
     * at call time.
     */
    public void openCNLocalPrivacy() {
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(privacyCallback);
    }

    /**
     * The permission result string is forwarded as is, not wrapped by getResult.
     */
    public void requestPermission(String permission) {
        PermissionUtil.requestPermissions(permission, new PermissionCallback() {
            @Override
            public void onPermission(String result) {
                privacyCallback.onPrivacyCallback(result);
            }
        });
    }

    /**
     * baseUrl, gameId and fpid are required: a missing one makes getString throw, the catch logs
     * it, and both mConfig and the CN internal state stay unchanged. pkg_channel falls back to an
     * empty string and uiMode to 0; the region is always "cn".
     */
    public void updatePrivacy(String config) {
        try {
            JSONObject json = JsonUtil.buildJSONObject(config);
            String baseUrl = json.getString("baseUrl");
            String gameId = json.getString("gameId");
            String fpid = json.getString("fpid");
            String pkgChannel = json.optString("pkg_channel");
            int uiMode = json.optInt("uiMode", 0);
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(pkgChannel);
            mConfig.setUiMode(uiMode);
            // Receives the same raw config string, and only after mConfig has been replaced.
            KGCNPrivacyInternal.INSTANCE.updatePrivacy(config);
        } catch (Exception e) {
            KGLog.e(TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }

    public void restoreAccount(String baseUrl, String jsonStr, AccountCallback callback) {
        KGAccountDeleteInternal.INSTANCE.restoreAccount(baseUrl, jsonStr, callback);
    }

    public void openAccountDelete(String baseUrl, String jsonStr, AccountCallback callback) {
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(baseUrl, jsonStr, callback);
    }

    public void openGlobalPrivacy(String params) {
        KGGlobalPrivacyInternal.INSTANCE.openGlobalPrivacy(params);
    }

    /**
     * Unlike the field, this never returns null: before updatePrivacy runs it creates an empty
     * KGConfig, which stays until updatePrivacy replaces it.
     */
    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    /**
     * Entry point for other components to report a result; the result is dropped silently when no
     * callback is registered.
     */
    public void handlePrivacyCallback(int code, String message) {
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(code, message));
        }
    }

    /**
     * For example, getResult(1, "already allowed!") gives an object with code 1, type "action" and
     * message "already allowed!", returned in string form.
     */
    String getResult(int code, String message) {
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "type", "action");
        JsonUtil.put(result, "message", message);
        return result.toString();
    }

    /**
     * Returns early when a KGLoadingView window already exists, so back-to-back calls do not stack
     * spinners. The identifier and group set below are the ids hideLoading closes by.
     */
    private void showLoading() {
        KGLoadingView loadingView = (KGLoadingView) KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (loadingView != null) {
            return;
        }
        loadingView = KGLoadingView.create(0f);
        loadingView.setCancelable(false);
        loadingView.setWindowIdentifier(KGLoadingView.class.getName());
        loadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(loadingView);
    }

    /**
     * Closes only the spinner, matched by group and identifier, and leaves other KGPrivacy windows
     * open.
     */
    private void hideLoading() {
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }


}
