/*
 * Shows the global privacy consent popup when the server has a newer agreement than the one stored
 * on the device. openGlobalPrivacy reads the caller's JSON, replaces the shared KGPrivacy config
 * and sends the last accepted version, read from SharedPreferences, with the request. The reply's
 * privacy lists are cached on the config, and the reply then selects a message popup, a
 * Korean-style per-item consent popup or the standard two-button popup. Every outcome reaches
 * KGPrivacy.handlePrivacyCallback with one of these codes: 0 for agreed, 1 when no popup is
 * needed, 2 for server or parameter errors, and -1 for refusal followed by app exit. The stored
 * version changes only on agreement or when the server reports consent already given, which keeps
 * the same version from being shown again.
 */
package com.lorlabex.privacy;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全球隐私展示
 */
public enum KGGlobalPrivacyInternal {

    INSTANCE;

    public void openGlobalPrivacy(String params) {
        try {
            JSONObject jObj = JsonUtil.buildJSONObject(params);

            String gameId = jObj.optString("gameId");
            String baseUrl = jObj.optString("baseUrl");
            String fpid = jObj.optString("fpid");
            String language = jObj.optString("language");
            // "language" wins over "lang": {"language":"en","lang":"ko"} gives "en", while
            // {"lang":"ko"} alone gives "ko".
            String lang = TextUtils.isEmpty(language) ? jObj.optString("lang") : language;
            int uiMode = jObj.optInt("uiMode", 0);
            String pkgChannel = jObj.optString("pkg_channel");

            //更新配置
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            // The config is replaced before the request, so the response handler's getConfig()
            // sees these values.
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkgChannel);
            KGPrivacy.getInstance().mConfig.setUiMode(uiMode);

            //本地存储的隐私协议版本号
            long lastVersion = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);

            // Sends 0 when no version has been stored yet, and that 0 also marks a first-time
            // display later on.
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkgChannel, String.valueOf(lastVersion), new Callback() {
                @Override
                public void onResponse(KGResponse response) {

                    try {

                        KGLog.i("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());

                        // A reply without "ret" makes getJSONObject throw, which the catch below
                        // reports as code 2.
                        JSONObject result = response.toJSONObject();

                        //code不为0 ，直接透传服务器错误给开发者，游戏方自己处理
                        if (result.optInt("code", -1) != 0) {
                            // A missing or non-zero "code" is passed to the game as code 2 with
                            // the raw response text.
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + response.toString());
                            return;
                        }

                        //retMessage
                        JSONObject ret = result.getJSONObject("ret");

                        //privacy_list(隐私协议列表)
                        JSONArray privacyArray = ret.optJSONArray("privacy");

                        // Stays empty when "privacy" is absent or empty; the parsed beans supply
                        // the clickable link text in the popups.
                        List<PrivacyBean> privacyList = new ArrayList<>();
                        if (privacyArray != null && privacyArray.length() != 0) {
                            for (int i = 0; i < privacyArray.length(); i++) {
                                privacyList.add(new PrivacyBean(privacyArray.optJSONObject(i)));
                            }
                        }

                        // A missing type gives -1, and only type 2 selects the message popup.
                        int privacyType = ret.optInt("privacy_type", -1);

                        //版本号
                        final long version = ret.optLong("version");

                        //标题内容
                        String content = ret.optString("content");
                        //提示标题
                        String popTitle = ret.optString("pop_title");

                        //同意按钮文案
                        String popAgree = ret.optString("pop_agree");

                        //拒绝按钮文案
                        String popDisagree = ret.optString("pop_disagree");

                        //同意全部文案
                        String popAgreeAll = ret.optString("pop_agree_all");

                        //已同意请确认文案
                        String agreeThenConfirm = ret.optString("agree_then_confirm");

                        // Null when absent; a non-empty array selects the Korean-style per-item
                        // consent popup.
                        JSONArray confirmAgree = ret.optJSONArray("agree");

                        // Missing "allowed" counts as false, i.e. consent not yet given.
                        boolean allowed = ret.optBoolean("allowed");

                        String confirmContent = ret.optString("confirm_content");
                        String confirmDo = ret.optString("confirm_do");
                        String confirmCancel = ret.optString("confirm_cancel");

                        KGConfig config = KGPrivacy.getInstance().getConfig();
                        //缓存隐私协议列表
                        JSONArray payPrivacyArr = ret.optJSONArray("payment_privacy");
                        // Both lists are cached before any popup decision, so they are also stored
                        // when no popup is shown.
                        config.updatePrivacyBean(privacyArray);
                        config.updatePrivacyBean(payPrivacyArr);
                        config.tipMessage = ret.optString("tip_message");

                        // Example: stored 0, server version 5, allowed false shows a popup; stored
                        // 5 with server version 5 falls through to code 1.
                        if (version > lastVersion && !allowed) {
                            if (privacyType == 2) {
                                // Uses getJSONArray, so a missing "privacy" array throws and ends
                                // as code 2; this branch sends no open-popup BI event.
                                KGTools.showKGView(new KGMessagePrivacyPopViewImp(ret.getJSONArray("privacy"), version));
                                return;
                            }

                            // 0 marks a first display on this device, 1 marks an updated agreement
                            // after an earlier acceptance.
                            BiUtil.openPrivacyBI(lastVersion == 0 ? 0 : 1);

                            //普通版-韩语隐私展示
                            if (confirmAgree != null && confirmAgree.length() > 0) {
                                // The three listeners are, in order, the confirm button (labelled
                                // popAgree), the agree-all button (popAgreeAll) and the refuse
                                // action.
                                openKrFirstPrivacy(popTitle, content, agreeThenConfirm, popAgree, popAgreeAll, privacyList, confirmAgree, (tView, t) -> {
                                    // Confirm succeeds only once every item is checked; otherwise
                                    // a toast shows agreeThenConfirm and the popup stays open.
                                    if (tView instanceof KRPrivacyPopView) {
                                        KRPrivacyPopView privacyPopView = (KRPrivacyPopView) tView;
                                        //检测是否已经全部同意
                                        if (privacyPopView.checkAllAgree()) {
                                            //点击确认按钮埋点
                                            BiUtil.clickPrivacyBtBI(1);
                                            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                            tView.closeCurrentWindow();
                                            // The version is saved only after agreement, so the
                                            // next call with this version skips the popup.
                                            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                                        } else {
                                            Toast.makeText(KGTools.getActivity(), agreeThenConfirm, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, (mView, t) -> {
                                    // 点击全部同意的埋点
                                    BiUtil.clickPrivacyBtBI(1);
                                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                    mView.closeCurrentWindow();
                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                                }, (mView, t) -> {
                                    //第一次拒绝隐私协议
                                    BiUtil.clickPrivacyBtBI(0);
                                    // Only the second dialog listener exits with -1. The other two
                                    // close just the dialog, and this listener never closes the
                                    // consent popup.
                                    PopWindowUtil.showExitAppView(popTitle, confirmContent, true, confirmCancel, confirmDo, (dView, te) -> dView.closeCurrentWindow(), (dView, te) -> {
                                        dView.closeCurrentWindow();
                                        // The -1 callback is sent before exitApp, so the game
                                        // hears of the refusal before the process ends.
                                        KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                        AppUtil.exitApp();
                                    }, (dView, te) -> dView.closeCurrentWindow());
                                });
                                // Without this return the standard popup would also open.
                                return;
                            }


                            // Here the first button is the refuse button (popDisagree) and the
                            // second is agree (popAgree).
                            openFirstPrivacy(popTitle, content, agreeThenConfirm, popDisagree, popAgree, privacyList, confirmAgree, (view, t) -> {
                                //拒绝按钮埋点
                                BiUtil.clickPrivacyBtBI(0);

                                // Here the first dialog button keeps the user in and the second
                                // exits, as in the per-item branch.
                                PopWindowUtil.showExitAppView(popTitle, confirmContent, true, confirmCancel, confirmDo, (dView, te) -> {
                                    //继续同意
                                    dView.closeCurrentWindow();
                                    // Exit-dialog BI: 0 when the user chooses to stay, 1 when the
                                    // user chooses to exit.
                                    BiUtil.clickExitBtBI(0);
                                }, (dView, te) -> {
                                    //拒绝
                                    dView.closeCurrentWindow();
                                    //点击拒绝退出按钮埋点
                                    BiUtil.clickExitBtBI(1);
                                    KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                    AppUtil.exitApp();
                                }, null);

                            }, (view, t) -> {
                                //点击全部同意的埋点
                                BiUtil.clickPrivacyBtBI(1);
                                KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                view.closeCurrentWindow();
                                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                            });
                        } else {
                            // Reached when the stored version is current or consent is already
                            // given; storage is updated only in the second case, e.g. allowed with
                            // version 7 stores 7.
                            if (allowed) {
                                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                            }
                            KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                        }
                    } catch (Exception e) {
                        KGLog.e("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        // Any parse failure in the reply, after a successful transport, is
                        // reported to the game as code 2.
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    KGLog.e("[sdk-log-privacy]", "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());
                    // Transport failures give code 2 without the response text, unlike the
                    // non-zero "code" case above.
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[openPrivacy] ==> param error!" + params, e);
            // Unparseable params fail here, before any request is sent.
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }


    /**
     * Turns each privacy entry's value text inside the message into a clickable, colored link that
     * opens that entry's page and logs the click. It then hands the text and the per-item agree
     * list to PopWindowUtil.showKrPrivacyView, with btn0 and btn1 as the two button labels and the
     * three listeners passed through unchanged.
     */
    private void openKrFirstPrivacy(String title,
                                    CharSequence message,
                                    String agreeThenConfirm,
                                    String btn0,
                                    String btn1,
                                    List<PrivacyBean> mPrivacyList,
                                    JSONArray confirmAgree,
                                    OnKGClickListener<KGHintView> btn0Listener,
                                    OnKGClickListener<KGHintView> btn1Listener,
                                    OnKGClickListener<KGHintView> btn2Listener) {

        SpannableString ss = new SpannableString(message);

        // A fixed link color here, unlike openFirstPrivacy, which lets an app color resource
        // override it.
        int textColor = Color.parseColor("#4081cc");

        ClickableSpan clickableSpan;

        for (int i = 0; i < mPrivacyList.size(); i++) {
            // Declared inside the loop, so each ClickableSpan captures its own bean and opens that
            // bean's link.
            PrivacyBean privacyBean = mPrivacyList.get(i);
            String value = privacyBean.getValue();
            //配置添加点击事件
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    //点击触发是声明隐私协议
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    // 点击链接埋点
                    BiUtil.clickPrivacyUrlBI(privacyBean.getLink());
                }
            };

            // Both spans are applied through SpanUtil.appendSpan for the same value text, making
            // it clickable and colored.
            SpanUtil.appendSpan(ss, value, clickableSpan);
            SpanUtil.appendSpan(ss, value, new ForegroundColorSpan(textColor));
        }


        PopWindowUtil.showKrPrivacyView(title, ss, agreeThenConfirm, false, btn0, btn1, confirmAgree, btn0Listener, btn1Listener, btn2Listener);

    }


    /**
     * Builds the same link-marked message as openKrFirstPrivacy and shows it through
     * PopWindowUtil.showGlobalView with two buttons: btn0Listener for the first and btn1Listener
     * for the second.
     */
    private void openFirstPrivacy(String title,
                                  CharSequence message,
                                  String agreeThenConfirm,
                                  String btn0,
                                  String btn1,
                                  List<PrivacyBean> mPrivacyList,
                                  JSONArray mConfirmDos,
                                  OnKGClickListener<KGHintView> btn0Listener,
                                  OnKGClickListener<KGHintView> btn1Listener) {

        SpannableString ss = new SpannableString(message);

        Resources resources = KGTools.getAppContext().getResources();
        int linkColor;
        try {
            // getIdentifier returns 0 when the app defines no such color, which falls back to the
            // default; any lookup exception falls back the same way.
            int linkColorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            if (linkColorId > 0) {
                linkColor = resources.getColor(linkColorId);
            } else {
                linkColor = Color.parseColor("#4081cc");
            }
        } catch (Exception e) {
            linkColor = Color.parseColor("#4081cc");
        }

        ClickableSpan clickableSpan;

        for (int i = 0; i < mPrivacyList.size(); i++) {
            PrivacyBean privacyBean = mPrivacyList.get(i);
            String value = privacyBean.getValue();
            //配置添加点击事件
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    //点击触发是声明隐私协议
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    // 点击链接埋点
                    BiUtil.clickPrivacyUrlBI(privacyBean.getLink());
                }
            };

            SpanUtil.appendSpan(ss, value, clickableSpan);
            SpanUtil.appendSpan(ss, value, new ForegroundColorSpan(linkColor));

        }

        // mConfirmDos and agreeThenConfirm are taken but not used when building this popup.
        PopWindowUtil.showGlobalView(title, ss, false, btn0, btn1, btn0Listener, btn1Listener);

    }

}
