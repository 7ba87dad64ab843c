/*
 * Loads a native library and a signing certificate for the MdidSdkHelper identifier SDK, then
 * fetches the OAID asynchronously and reports it through an OaidCallback. ApplicationInit stores
 * the context, loads the library and makes the first certificate attempt. getOaid retries the
 * certificate load if it has not yet succeeded. It then runs InitSdk on a worker thread, turning
 * the supplier's OAID or any error into onSuccess or onFail. The static isCert flag is shared by
 * both paths.
 */
package com.lorlabex.tools.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlabex.tools.AssetUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.oaid.internal.OaidCallback;

/**
 * OAID获取工具
 */
public class OaidHelper {

    private static final String LOG_TAG          = "sdk-log-oaid";
    /**
     * Becomes true once InitCert succeeds or when no certificate asset exists. A false result or
     * an exception leaves it false, so the next initCert call tries again.
     */
    private static       boolean isCert          = false; //是否成功加载证书,只需加载1次

    public static void ApplicationInit(Context context) {
        oaid2_1_0ApplicationInit(context);
    }

    private static void oaid2_1_0ApplicationInit(Context context) {
        try {
            KGTools.setContext(context);
            // Loading sits inside the try, so a missing library is only logged and the certificate
            // step is skipped for this call.
            System.loadLibrary("msaoaidsec");
            initCert(context);
        } catch (Throwable throwable) {
            KGLog.w("[sdk-log]", "OAID init tip: " + throwable.getMessage());
        }
    }

    //loadCert
    private static void initCert(Context context) {
        try {
            if (!isCert) { //只需加载一次证书
                // The asset name is the package name plus ".cert.pem", for example
                // "com.example.app.cert.pem".
                String assetsFileName = context.getPackageName() + ".cert.pem";
                String assets = AssetUtil.getAssetsJsonConfig(context, assetsFileName);

                if (TextUtils.isEmpty(assets)) {
                    Log.w(LOG_TAG, "oaid 签名文件为空, 低版本");
                    // A missing or empty asset still marks the step as done, so later calls skip
                    // the asset lookup and never call InitCert.
                    isCert = true;
                }else {
                    isCert = MdidSdkHelper.InitCert(context, assets);
                }
            }
        } catch (Throwable throwable) {
            KGLog.w(LOG_TAG, "InitCert error: " + throwable.getMessage());
        }
    }

    /**
     * 异步获取Oaid并回调自定义接口
     */
    public static void getOaid(final OaidCallback oaidCallback) {
        // Runs on the caller's thread, using the current activity rather than the context given to
        // ApplicationInit.
        initCert(KGTools.getActivity());
        // InitSdk and its listener run off the calling thread, so the callback must not assume it
        // is invoked on the UI thread.
        ThreadUtil.start(() -> {
            try {
                //初始化SDK
                int code = MdidSdkHelper.InitSdk(KGTools.getActivity(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        // A null supplier leads to neither onSuccess nor onFail from this
                        // listener.
                        if (idSupplier != null) {
                            try {
                                //获取oaid
                                String oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "[obtainOaid]==> oaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable throwable) {
                                // An exception from getOAID or from oaidCallback itself ends in onFail.
                                KGLog.w(LOG_TAG, "[obtainOaid|OnSupport|catch]==> idSupplier.getOAID failed", throwable);
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }
                    }

                    // Same handling as OnSupport, for the listener form that passes only the
                    // supplier without the support flag.
                    public void onSupport(IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                //获取oaid
                                String oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "[obtainOaid]==> oaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable throwable) {
                                KGLog.w(LOG_TAG, "[obtainOaid|OnSupport|catch]==> idSupplier.getOAID failed", throwable);
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }
                    }
                });

                //1008610、1008614 以外的返回码视为失败
                if (code != 1008610 && code != 1008614) {
                    oaidCallback.onFail("oaid error; code = " + code);
                }
            } catch (Throwable throwable) {
                // If InitSdk throws, the caller gets onFail.
                KGLog.w(LOG_TAG, "[obtainOaid|run|catch]==> MdidSdkHelper.InitSdk failed", throwable);
                oaidCallback.onFail("oaid error; " + throwable);
            }
        });
    }
}
