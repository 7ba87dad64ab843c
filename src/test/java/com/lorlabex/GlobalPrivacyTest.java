/*
 * Tests the global privacy popup, whose form follows the language: en opens GlobalPrivacyPopView,
 * ko opens KRPrivacyPopView with checkboxes and a close button, and ja opens a message-style view.
 * Each test opens it through openGlobalPrivacy with JSON naming the test server, taps views by
 * their text, and reads the callbacks in order. Agreeing reports 0 and stores a version under
 * last_global_privacy_version, and a later open for the same fpid reports 1 with no window.
 * Declining leads to ExitAppPopView, whose back button returns to the popup and whose quit button
 * finishes the game and kills the process.
 */
package com.lorlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class GlobalPrivacyTest extends SdkTestBase {

    /**
     * A unique fpid per test instance keeps agreements that other tests record on the shared
     * server from applying here.
     */
    private final String fpid = "global-" + System.nanoTime();

    private void open(String lang) {
        // The JSON is concatenated, so lang and fpid must hold no quotes.
        KGPrivacy.getInstance().openGlobalPrivacy("{\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\",\"language\":\"" + lang + "\",\"baseUrl\":\"" + baseUrl + "\"}");
    }

    private long storedVersion() {
        // 0 is the default, read when no version has been stored.
        return SPUtil.getLong(game, "last_global_privacy_version", 0);
    }

    /**
     * The exit path reports -1, finishes the game activity and kills this process, as recorded by
     * ShadowProcess.
     */
    private void assertExited() throws Exception {
        assertEquals(-1, privacyResult().getInt("code"));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreeReportsZeroStoresVersionThenAllowed() throws Exception {
        open("en");
        KGWindow popup = awaitWindow(GlobalPrivacyPopView.class);
        // The popup's first child is an ImageView whose drawable must already be set.
        assertNotNull(((ImageView) popup.getChildAt(0)).getDrawable());
        assertNotNull(find("Privacy Policy"));
        click("Agree");
        assertEquals(0, privacyResult().getInt("code"));
        assertNull(KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class));
        // Agreeing in this popup stores version 3.
        assertEquals(3, storedVersion());

        open("en");
        // The second open reports 1 without creating any native window.
        assertEquals(1, privacyResult().getInt("code"));
        assertEquals(0, KGWindowManager.getNativeWindowCount());
    }

    @Test
    public void disagreeOpensExitDialogWhoseSecondButtonExits() throws Exception {
        open("en");
        awaitWindow(GlobalPrivacyPopView.class);
        click("Disagree");
        KGWindow exit = awaitWindow(ExitAppPopView.class);
        // the blurred copy of the game's SurfaceView
        assertNotNull(exit.getChildAt(0).getBackground());
        // Back closes only the exit dialog, and the privacy popup stays open.
        click("Back");
        assertNull(KGWindowManager.getNativeWindow(ExitAppPopView.class));
        assertNotNull(KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class));

        Thread.sleep(800); // the popup drops taps within 800 ms of the last
        click("Disagree");
        awaitWindow(ExitAppPopView.class);
        // Quit takes the exit path checked by assertExited.
        click("Quit");
        assertExited();
    }

    @Test
    public void koreanConfirmNeedsEveryBoxTicked() throws Exception {
        open("ko");
        KGWindow popup = awaitWindow(KRPrivacyPopView.class);
        // With no box ticked, confirming only shows this toast and stores no version.
        click("확인");
        assertEquals("모든 항목에 동의한 후 확인을 눌러 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedVersion());
        int boxes = 0;
        // texts() also returns CheckBox views, since CheckBox extends TextView, so this ticks
        // every box; the popup has exactly two.
        for (TextView view : texts(popup)) {
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(true);
                boxes++;
            }
        }
        assertEquals(2, boxes);
        click("확인");
        assertEquals(0, privacyResult().getInt("code"));
        assertEquals(3, storedVersion());
    }

    @Test
    public void koreanAgreeAll() throws Exception {
        open("ko");
        awaitWindow(KRPrivacyPopView.class);
        // A single tap on the agree-all text reports 0 and stores version 3 with no box ticked.
        click("전체 동의");
        assertEquals(0, privacyResult().getInt("code"));
        assertEquals(3, storedVersion());
    }

    @Test
    public void koreanCloseOpensExitDialogWhoseSecondButtonExits() throws Exception {
        open("ko");
        KGWindow popup = awaitWindow(KRPrivacyPopView.class);
        // clickClose taps the popup's first shown ImageView that has a click listener, which opens
        // the exit dialog.
        clickClose(popup);
        awaitWindow(ExitAppPopView.class);
        click("돌아가기");
        assertNull(KGWindowManager.getNativeWindow(ExitAppPopView.class));
        // Going back leaves the game running.
        assertFalse(game.isFinishing());

        // The same popup window is still open, so its close button can be tapped again.
        clickClose(popup);
        awaitWindow(ExitAppPopView.class);
        click("종료");
        assertExited();
    }

    @Test
    public void messageTypeAgreeStoresVersion() throws Exception {
        open("ja");
        awaitWindow(KGMessagePrivacyPopViewImp.class);
        // The link span over the terms words opens the web window at the ja terms page.
        assertEquals("https://privacy.example/ja/terms.html", tapLink("利用規約"));
        click("OK");
        assertEquals(0, privacyResult().getInt("code"));
        // The message-style popup stores version 2, not 3.
        assertEquals(2, storedVersion());
    }

    @Test
    public void allowedOnServerReportsOneAndStoresVersion() throws Exception {
        // Agreeing directly through the singleton with an en config records agreement on the
        // server for this fpid, so the later open reports 1 and still stores version 3.
        KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, "1001", fpid, "en");
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(0, privacyResult().getInt("code"));
        open("en");
        assertEquals(1, privacyResult().getInt("code"));
        assertEquals(3, storedVersion());
    }

    @Test
    public void serverAndParamErrorsReportTwo() throws Exception {
        // With no language and an unreachable port the message is exactly server error!.
        KGPrivacy.getInstance().openGlobalPrivacy("{\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\",\"baseUrl\":\"http://localhost:1\"}");
        assertEquals("server error!", privacyResult().getString("message"));
        // without a gameId the server answers code 1001
        KGPrivacy.getInstance().openGlobalPrivacy("{\"fpid\":\"" + fpid + "\",\"baseUrl\":\"" + baseUrl + "\"}");
        // Only a prefix match, since the message may carry more text after it.
        assertTrue(privacyResult().getString("message").startsWith("server error!"));
        // Input that is not JSON reports code 2 with param error!.
        KGPrivacy.getInstance().openGlobalPrivacy("not json");
        assertEquals("{\"code\":2,\"type\":\"action\",\"message\":\"param error!\"}", privacyResult().toString());
    }

    @Test
    public void linksAndOpenPrivacyWebOpenTheItemPage() throws Exception {
        open("en");
        awaitWindow(GlobalPrivacyPopView.class);
        assertEquals("https://privacy.example/en/terms.html", tapLink("Terms of Service"));
        KGPrivacy.getInstance().openPrivacyWeb("payment_privacy");
        assertEquals("https://privacy.example/en/payment.html", webUrl());
        // The window count before an unknown item, which must open no window.
        int open = KGWindowManager.getNativeWindowCount();
        KGPrivacy.getInstance().openPrivacyWeb("unknown");
        assertEquals(open, KGWindowManager.getNativeWindowCount());
    }
}
