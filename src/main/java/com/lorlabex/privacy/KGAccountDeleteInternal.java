/*
 * Runs the two account-deletion flows and reports each outcome to the caller as a JSON string
 * holding "code" and "msg". restoreAccount reads player fields from the caller's JSON, stores the
 * game id on the shared KGPrivacy config and asks the server to cancel the deletion.
 * openDeleteAccountWeb adds SDK version, app label and notch width to the caller's JSON, packs it
 * into a single query parameter and shows the deletion page in a web view. Both flows send every
 * result through callbackResult, and any thrown error becomes code 9999 with the error text.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * KGAccountDelete Internal
 * 账号删除 内部逻辑
 */
public enum KGAccountDeleteInternal {

    INSTANCE;

    /**
     * 恢复账号
     *
     * @param jsonStr 要恢复账号玩家信息JsonString
     */
    public void restoreAccount(String baseUrl, String jsonStr, final AccountCallback callback) {
        try {

            // Missing keys become empty strings, so the server call still goes out, carrying empty
            // values.
            JSONObject jObj = JsonUtil.buildJSONObject(jsonStr);

            String gameId = jObj.optString("gameId", "");
            String fpid = jObj.optString("fpid", "");
            String lang = jObj.optString("lang", "");
            String token = jObj.optString("token", "");

            // Set before the network call, so the config keeps this game id even when the request
            // later fails.
            KGPrivacy.getInstance().getConfig().setGameId(gameId);

            // 调用服务器 - 取消删除账号
            ApiManager.cancelUnregister(baseUrl, gameId, fpid, lang, token, new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        JSONObject jsonObject = response.toJSONObject();
                        // A response without "code" is passed on as -1 rather than treated as an
                        // error.
                        int code = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("msg", "");
                        callbackResult(callback, code, msg);
                    } catch (Throwable e) {
                        callbackResult(callback, 9999, "unknown mistake：" + e.toString());
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    callbackResult(callback, 9999, "unknown mistake：" + response.toString());
                }
            });
        } catch (Throwable e) {
            // Errors thrown before the request is sent, such as unparseable input, reach the
            // caller as a 9999 result instead of an exception.
            callbackResult(callback, 9999, "unknown mistake：" + e.toString());
            KGLog.w("[sdk-log-privacy]", "cancelAccountDelete error=" + e.toString());
        }
    }

    /**
     * A null callback drops the result silently; for example, code 0 and msg "ok" arrive as
     * {"code":0,"msg":"ok"}.
     */
    private void callbackResult(AccountCallback callback, int code, String msg) {
        if (callback != null) {
            JSONObject resultJO = new JSONObject();
            JsonUtil.put(resultJO, "code", code);
            JsonUtil.put(resultJO, "msg", msg);
            callback.onResult(resultJO.toString());
        }
    }

    /**
     * 打开删除账号页面
     */
    public void openDeleteAccountWeb(String baseUrl, String jsonStr, AccountCallback callback) {
        try {
            //页面传入值
            JSONObject jObj = JsonUtil.buildJSONObject(jsonStr);

            // 标识版本号
            JsonUtil.put(jObj, "sdk_ver", KGConfig.sdkVersion);
            // 游戏名称
            JsonUtil.put(jObj, "game_name", getAppName(KGTools.getActivity()));
            // 获取刘海大小
            JsonUtil.put(jObj, "notch_width", ScaleUtil.getMaxNotchWidth());

            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb params = " + jObj.toString());

            // NO_WRAP keeps line breaks out of the Base64 text, and the result then goes through
            // KGHttp.encode before it is placed in the query string.
            String params = KGHttp.encode(Base64.encodeToString(jObj.toString().getBytes(), Base64.NO_WRAP));
            // Gives a URL of the form baseUrl/home?params=<encoded JSON>, so baseUrl must not end
            // with a slash.
            String url = baseUrl + "/home" + "?params=" + params;
            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb url = " + url);
            Activity activity = KGTools.getActivity();
            KGTools.showKGView(new KGDeleteAccountWebView(activity, url, new KGDeleteAccountWebView.WebCloseListener() {
                @Override
                public void onResult(int errNo) {
                    // The web view's close code is passed on unchanged as "code", and the message
                    // is always the same fixed text.
                    callbackResult(callback, errNo, "No!");
                }
            }));
        } catch (Throwable e) {
            callbackResult(callback, 9999, "unknown mistake：" + e.toString());
            KGLog.w("[sdk-log-privacy]", "openDeleteAccountWeb error=" + e.toString());
        }

    }

    /**
     * 获取应用名称
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
