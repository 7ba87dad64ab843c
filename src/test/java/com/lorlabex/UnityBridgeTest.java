/*
 * Tests UnityBridge's static calls as Unity makes them: messages to game objects, native data
 * updates, store, deep link and mail intents, exit timing, the cover flag and two lookups. Started
 * intents are read back one at a time through next(). handle() registers an activity with
 * Robolectric's package manager so that implicit intents can resolve.
 */
package com.lorlabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.tools.KGAppsflyerHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.unity.UnityBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

public class UnityBridgeTest extends SdkTestBase {

    /**
     * Installs an app whose activity handles the action for that scheme.
     */
    private void handle(String pkg, String action, String scheme) {
        // The component is pkg plus .Main; addActivityIfNotPresent leaves an existing entry alone.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // The DEFAULT category is needed for implicit intents passed to startActivity to match the
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent next() {
        // Removes and returns the next started intent, or null when none is left.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void messagesReachUnity() {
        // setGameObject sets the object that the notify calls target, while sendMsgToUnity names
        // its own object.
        UnityBridge.setGameObject("Obj");
        UnityBridge.notifyUnity("{\"a\":1}");
        UnityBridge.notifyUnityUpdateData("{\"k\":\"v\"}");
        UnityBridge.sendMsgToUnity("Other", "fn", "hi");
        assertEquals(Arrays.asList("Obj|nativeKGToolsCallback|{\"a\":1}", "Obj|nativeKGToolsUpdateDataCallback|{\"k\":\"v\"}", "Other|fn|hi"), unityMessages());
    }

    @Test
    public void nativeDataFromBackgroundIsStoredOnTheUiThread() throws Exception {
        // Called off the main thread, the update is posted, so nothing is stored until the main
        // looper runs.
        Thread unity = new Thread(() -> UnityBridge.setUpdateNativeDataHandler("{\"k1\":\"v1\",\"k2\":\"v2\"}"));
        unity.start();
        unity.join();
        SharedPreferences sp = game.getSharedPreferences(SPUtil.SP_NAME, 0);
        assertNull(sp.getString("k1", null));
        // Idling runs the posted store, and each JSON key becomes a string preference in
        // SPUtil.SP_NAME.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v1", sp.getString("k1", null));
        assertEquals("v2", sp.getString("k2", null));
    }

    @Test
    public void storeDeeplinkAndReview() {
        // Review support needs a market-scheme VIEW handler in the store package, and none is
        // installed yet.
        assertFalse(UnityBridge.isSupportedInAppReview());
        handle("com.android.vending", Intent.ACTION_VIEW, "market");
        assertTrue(UnityBridge.isSupportedInAppReview());
        UnityBridge.openAppStore();
        // The store page is built from the app's own package name.
        assertEquals("market://details?id=com.lorlabex.privacy", next().getDataString());
        UnityBridge.openInAppReview();
        // In-app review starts an intent aimed at the store package.
        assertEquals("com.android.vending", next().getPackage());

        handle("com.other", Intent.ACTION_VIEW, "othergame");
        // A scheme the target app handles opens directly; for a scheme no app handles, true falls
        // back to that package's store page and false starts nothing.
        UnityBridge.openAppForDeepLink("com.other", "othergame://open", true);
        assertEquals("othergame://open", next().getDataString());
        UnityBridge.openAppForDeepLink("com.other", "nothing://open", true);
        assertEquals("market://details?id=com.other", next().getDataString());
        UnityBridge.openAppForDeepLink("com.other", "nothing://open", false);
        assertNull(next());
    }

    @Test
    public void sendEmailNeedsAMailApp() {
        // Without a SENDTO mailto handler, sendEmail returns false.
        assertFalse(UnityBridge.sendEmail("a@x.org;b@x.org", "Hello", "Body"));
        handle("com.mail", Intent.ACTION_SENDTO, "mailto");
        assertTrue(UnityBridge.sendEmail("a@x.org;b@x.org", "Hello", "Body"));
        Intent mail = next();
        // The recipients string is split on semicolons into the EMAIL array.
        assertArrayEquals(new String[]{"a@x.org", "b@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAppAfterTheDelay() {
        UnityBridge.exitApp(500);
        // At 499 ms the delayed exit has not run, and the next 1 ms finishes the game and kills
        // the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitAppWithNoDelayAtOnce() {
        // A delay of 0 exits at once, with no idling of the looper.
        UnityBridge.exitApp(0);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void coverNativeViewWhileAWindowIsOpen() {
        assertFalse(UnityBridge.isCoverNativeView());
        // A loading view shown through showKGView counts as covering, and closing it clears the
        // flag.
        KGLoadingView loading = KGLoadingView.create(0.5f);
        KGTools.showKGView(loading);
        assertTrue(UnityBridge.isCoverNativeView());
        loading.closeCurrentWindow();
        assertFalse(UnityBridge.isCoverNativeView());
    }

    @Test
    public void implClassPathAndAppsflyerId() {
        // findImplClassPath returns the text found for that key, here 同意, and an empty string for
        // an unknown key.
        assertEquals("同意", UnityBridge.findImplClassPath("kg_privacy_police_cn_agree"));
        assertEquals("", UnityBridge.findImplClassPath("no_such_string"));
        // The app id set here is the value the helper's getter returns.
        UnityBridge.setAppsflyerAppId("af-123");
        assertEquals("af-123", KGAppsflyerHelper.getAppId());
    }
}
