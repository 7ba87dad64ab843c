/*
 * Tests OaidHelper's init and its callback-based id lookup, where the manufacturer set through
 * ShadowBuild and a global setting decide between an id and a failure. getOaid turns the
 * asynchronous callback into a return value: each answer is queued as a tagged string, and the
 * test waits on the main looper until one arrives.
 */
package com.lorlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.oaid.OaidHelper;
import com.lorlabex.tools.oaid.internal.OaidCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OaidTest extends SdkTestBase {

    /**
     * A thread-safe list, because the callbacks may be called off the test thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private String getOaid() {
        OaidHelper.getOaid(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                results.add("id:" + oaid);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail:" + msg);
            }
        });
        // Pumps the main looper for up to 10 s until an answer lands, then removes and returns the
        // oldest one.
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void applicationInitSetsContextAndGoesOnWithoutTheLibrary() {
        OaidHelper.ApplicationInit(game.getApplication());
        assertSame(game.getApplication(), KGTools.getAppContext());
        // The first log under the SDK tag is the init tip, so init goes on and logs instead of
        // throwing.
        assertTrue(ShadowLog.getLogsForTag("[sdk-log]").get(0).msg.startsWith("OAID init tip"));
    }

    @Test
    public void getOaidKeepsTheIdAndHandsTheCertificateOnce() {
        ShadowBuild.setManufacturer("Xiaomi");
        String first = getOaid();
        assertTrue(first, first.startsWith("id:") && first.length() > 3);
        // A second lookup returns the same id, and across both lookups the certificate reaches
        // MdidSdkHelper only once.
        assertEquals(first, getOaid());
        // the test assets hold com.lorlabex.privacy.cert.pem
        assertEquals(1, MdidSdkHelper.getCertCalls());
    }

    @Test
    public void emptyIdOrErrorCodeFails() {
        ShadowBuild.setManufacturer("Xiaomi");
        // With this setting at 1, the lookup fails with getOaid fail!.
        Settings.Global.putInt(game.getContentResolver(), "limit_ad_tracking", 1);
        assertEquals("fail:getOaid fail!", getOaid());
        // With this manufacturer, the failure message carries the error code.
        ShadowBuild.setManufacturer("NoName");
        assertEquals("fail:oaid error; code = 1008611", getOaid());
    }
}
