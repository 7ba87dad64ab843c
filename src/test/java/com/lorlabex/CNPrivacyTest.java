/*
 * Drives the CN privacy flows through the KGPrivacy singleton and checks the callbacks the game
 * hands to Unity, read in order through privacyResult(). The local popup keeps agreement only in
 * the SP_CN_PRIVACY_STATES preference. The CN popup asks the server named by updatePrivacy and
 * records agreement there, which a later open then answers with code 1. Codes seen are 0 for
 * agreed, 1 for already allowed, -1 for declined and 2 for server or request failure.
 */
package com.lorlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;

import org.junit.Test;

public class CNPrivacyTest extends SdkTestBase {

    /**
     * The fpid is new for each test instance (nanoTime), so agreements that other tests recorded
     * on the shared class-wide server never apply here.
     */
    private final String fpid = "cn-" + System.nanoTime();

    /**
     * Builds the config JSON by string concatenation, so url and fpid must hold no quotes; gameId
     * is always 1001.
     */
    private void update(String url) {
        KGPrivacy.getInstance().updatePrivacy("{\"baseUrl\":\"" + url + "\",\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\"}");
    }

    @Test
    public void localAgreeStoresFlagThenAllowed() throws Exception {
        KGPrivacy.getInstance().openLocalPrivacy();
        assertNotNull(find("用户协议与隐私政策"));
        // tapLink fires the span lying exactly over these words and returns the url that the web
        // window then loads.
        assertEquals("http://cdn.example/regist-rules_files/regist-rule.html", tapLink("《儿童隐私政策》"));
        click("同意");
        // Agreeing reports code 0 and sets the preference flag that the second open reads.
        assertEquals("{\"code\":0,\"type\":\"action\",\"message\":\"allowed!\"}", privacyResult().toString());
        assertTrue(SPUtil.getBool(game, "SP_CN_PRIVACY_STATES", false));

        // With the flag set, reopening reports code 1 and no local popup window is created.
        KGPrivacy.getInstance().openLocalPrivacy();
        assertEquals(1, privacyResult().getInt("code"));
        assertNull(KGWindowManager.getNativeWindow(KGLocalPrivacyPopView.class));
    }

    @Test
    public void localDisagreeStoresNothing() throws Exception {
        KGPrivacy.getInstance().openLocalPrivacy();
        click("不同意");
        assertEquals(-1, privacyResult().getInt("code"));
        // Declining reports -1 and the flag keeps its default of false.
        assertFalse(SPUtil.getBool(game, "SP_CN_PRIVACY_STATES", false));
    }

    @Test
    public void updatePrivacyWithoutFpidChangesNothing() throws Exception {
        update(baseUrl);
        KGConfig config = KGPrivacy.getInstance().mConfig;
        assertEquals(fpid, config.getFpid());
        // The config built by updatePrivacy carries language cn, though the JSON named none.
        assertEquals("cn", config.getLang());
        // An update without fpid must leave the very same config object in place, so baseUrl still
        // points at the live server and not at port 1.
        KGPrivacy.getInstance().updatePrivacy("{\"baseUrl\":\"http://localhost:1\",\"gameId\":\"1001\"}");
        assertSame(config, KGPrivacy.getInstance().mConfig);

        // the CN state still asks the first server
        KGPrivacy.getInstance().openCNLocalPrivacy();
        awaitWindow(KGLocalPrivacyPopView.class);
        // The disagree button exists only because the popup opened, which needs an answer from the
        // first server.
        click("不同意");
        assertEquals(-1, privacyResult().getInt("code"));
    }

    @Test
    public void cnAgreeIsRecordedOnServerThenAllowed() throws Exception {
        update(baseUrl);
        KGPrivacy.getInstance().openCNLocalPrivacy();
        awaitWindow(KGLocalPrivacyPopView.class);
        assertNotNull(find("隐私保护指引"));
        // performClick without idling the looper leaves the server request pending, so the loading
        // window can still be seen.
        find("同意").performClick();
        assertNotNull(KGWindowManager.getNativeWindow(KGLoadingView.class));
        assertEquals(0, privacyResult().getInt("code"));
        // Once the result arrives every native window is closed, the loading view included.
        assertEquals(0, KGWindowManager.getNativeWindowCount());

        // The agreement now sits on the server for this fpid, so the next open reports 1.
        KGPrivacy.getInstance().openCNLocalPrivacy();
        assertEquals(1, privacyResult().getInt("code"));
        // The item key privacy opens the web window at that item's page.
        KGPrivacy.getInstance().openPrivacyWeb("privacy");
        assertEquals("https://privacy.example/cn/privacy.html", webUrl());
    }

    @Test
    public void serverErrorsReportTwoAndCloseTheGroup() throws Exception {
        // Nothing listens on localhost port 1, so the request fails and reports code 2.
        update("http://localhost:1");
        KGPrivacy.getInstance().openCNLocalPrivacy();
        assertEquals(2, privacyResult().getInt("code"));

        // the server refuses an agreement without fpid
        KGPrivacy.getInstance().openLocalPrivacy();
        // A popup was opened just above; agreeing with an empty fpid is refused by the server,
        // reported as 2, and the popup's window group is closed.
        KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, "1001", "", "cn");
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(2, privacyResult().getInt("code"));
        assertEquals(0, KGWindowManager.getNativeWindowCount());

        // A connection failure during agreement also reports 2.
        KGPrivacy.getInstance().mConfig = new KGConfig("http://localhost:1", "1001", fpid, "cn");
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(2, privacyResult().getInt("code"));
    }
}
