/*
 * A JUnit base for the SDK tests under Robolectric. It starts one privacy server per test class on
 * a port the OS picks, a new example game activity per test, and closes SDK windows after each
 * test. Server answers come from other threads, so the helpers wait by pumping the main looper
 * until a condition holds, for at most 10 seconds. The remaining helpers find views by their text
 * under the current activity's decor view, tap them, and read what the game sent to Unity from the
 * log that ShadowLog keeps under UnityPlayer.TAG.
 */
package com.lorlabex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.GameActivity;
import server.PrivacyServer;

/**
 * Each test runs in the example game, started as a game starts the SDK, with the privacy server
 * stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static, so all tests of a class share one server, started before them and stopped after
     * them.
     */
    protected static PrivacyServer server;
    protected static String baseUrl;
    protected GameActivity game;
    /**
     * The number of onPrivacyCallback messages privacyResult has already taken; it starts at 0 for
     * every test, because JUnit makes a new instance for each one.
     */
    private int privacyResultsRead;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server bind a free port, which is read back into baseUrl.
        server = new PrivacyServer(0).start();
        baseUrl = "http://localhost:" + server.port();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        // setup() runs create, start and resume, as when the game is launched.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void closeWindows() {
        // Closes the privacy group's windows and those with no group, so popups and loading views
        // don't carry over into the next test's window counts.
        KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
        KGWindowManager.closeWindowsByGroup(null);
    }

    /**
     * Runs the main looper until the condition holds: server answers come from other threads.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s of wall time, and a condition still false after it fails the test
        // with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs pending main-looper tasks, where posted server answers land, then sleeps 5 ms
            // so the background threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * What the stand-in Unity received, "object|method|message".
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The messages that Unity's game object received in calls to that method, in order.
     */
    public static List<String> unityMessages(String method) {
        // Keeps only messages to GameActivity.GAME_OBJECT for this method and strips the prefix:
        // for method m, object|m|{..} becomes {..}.
        String prefix = GameActivity.GAME_OBJECT + "|" + method + "|";
        List<String> found = new ArrayList<>();
        for (String message : unityMessages()) {
            if (message.startsWith(prefix)) {
                found.add(message.substring(prefix.length()));
            }
        }
        return found;
    }

    /**
     * The message of the last call to that Unity method, awaited.
     */
    public static JSONObject unityResult(String method) throws Exception {
        // Returns as soon as any such message exists, and parses the latest one.
        await(() -> !unityMessages(method).isEmpty());
        List<String> found = unityMessages(method);
        return new JSONObject(found.get(found.size() - 1));
    }

    /**
     * The next privacy callback that the game hands to Unity, awaited.
     */
    protected JSONObject privacyResult() throws Exception {
        // The counter moves past each callback, so every test reads the callbacks once each, in
        // the order the game sent them.
        await(() -> unityMessages("onPrivacyCallback").size() > privacyResultsRead);
        return new JSONObject(unityMessages("onPrivacyCallback").get(privacyResultsRead++));
    }

    /**
     * Walks the tree depth first, parent before children, and collects every TextView, subclasses
     * such as CheckBox included.
     */
    public static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        // The loop runs only when root is a ViewGroup; for any other view its condition is false
        // at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /**
     * The last shown view with that text, over the game.
     */
    public static TextView find(String text) {
        TextView last = null;
        for (TextView view : texts(KGTools.getActivity().getWindow().getDecorView())) {
            // contentEquals compares characters, so Spanned text matches too; the last match in
            // tree order is kept.
            if (text.contentEquals(view.getText())) {
                last = view;
            }
        }
        return last;
    }

    public static void click(String text) {
        TextView view = find(text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        // Idles the main looper so the work the click posted runs before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static KGWindow awaitWindow(Class<?> clazz) {
        // Waits for a window of that class to exist, then looks it up again to return it.
        await(() -> KGWindowManager.getNativeWindow(clazz) != null);
        return KGWindowManager.getNativeWindow(clazz);
    }

    /**
     * Taps the window's shown image button (its close button).
     */
    protected static void clickClose(KGWindow window) {
        for (int i = 0; i < window.getChildCount(); i++) {
            View child = window.getChildAt(i);
            // Only the window's direct children are checked, and the first shown ImageView with a
            // click listener is tapped.
            if (child instanceof ImageView && child.isShown() && child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
        }
        fail("no close button");
    }

    /**
     * Taps the link that covers exactly these words in a shown message; returns the url that the
     * web window then loads.
     */
    protected static String tapLink(String words) {
        for (TextView view : texts(KGTools.getActivity().getWindow().getDecorView())) {
            if (view.getText() instanceof Spanned) {
                Spanned text = (Spanned) view.getText();
                // Only the first place the words occur in each text is tried.
                int start = text.toString().indexOf(words);
                for (ClickableSpan span : start < 0 ? new ClickableSpan[0] : text.getSpans(start, start + words.length(), ClickableSpan.class)) {
                    // The span must start and end exactly at the words; a wider or partly
                    // overlapping span does not count.
                    if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + words.length()) {
                        span.onClick(view);
                        return webUrl();
                    }
                }
            }
        }
        fail("no link over " + words);
        // fail throws, so this return is never reached; it exists because the method must return a
        // value.
        return null;
    }

    /**
     * The url of the last open web window, or null.
     */
    protected static String webUrl() {
        KGWindow web = KGWindowManager.getNativeWindow(KGDeleteAccountWebView.class);
        // The web window's first child must be its WebView, and the url is the last one loaded
        // into it.
        return web == null ? null : shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
    }
}
