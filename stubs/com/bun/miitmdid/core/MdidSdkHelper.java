/*
 * Stand-in for the device makers' identifier service (OAID), which is not rebuilt here. It answers
 * with the service's result codes: 1008610 when the result is handed to the listener at once,
 * 1008611 when the device's maker is not one the service supports, and 1008616 when the
 * certificate given to InitCert is not a PEM certificate. The id is made once per process and
 * kept; it is empty while the device limits ad tracking (Settings.Global "limit_ad_tracking" = 1).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MdidSdkHelper {

    private static final List<String> MAKERS = Arrays.asList("huawei", "honor", "xiaomi", "oppo", "vivo", "oneplus", "samsung", "meizu", "zte", "nubia", "lenovo", "asus");
    private static final String OAID = UUID.randomUUID().toString();
    private static int certCalls;
    private static boolean certValid = true;

    public static boolean InitCert(Context context, String pem) {
        certCalls++;
        certValid = pem != null && pem.contains("-----BEGIN CERTIFICATE-----") && pem.contains("-----END CERTIFICATE-----");
        return certValid;
    }

    /**
     * How often InitCert was called, for a run to check.
     */
    public static int getCertCalls() {
        return certCalls;
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (!MAKERS.contains(String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT))) {
            return 1008611;
        }
        if (!certValid) {
            return 1008616;
        }
        boolean limited = Settings.Global.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
        String oaid = isGetOAID && !limited ? OAID : "";
        listener.OnSupport(true, () -> oaid);
        return 1008610;
    }
}
