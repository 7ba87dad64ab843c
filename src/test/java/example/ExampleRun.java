/*
 * Drives the whole example in one Robolectric test. It starts PrivacyServer on the port named by
 * kg.baseUrl and launches GameActivity, which reads the same property and asks for the global
 * privacy consent. It then waits for KGWindowManager to hold a GlobalPrivacyPopView window, prints
 * that window's texts, clicks Agree, and prints the results that went to Unity. The finally block
 * clears the property and stops the server even when a step throws, so neither is left behind for
 * later tests.
 */
package example;

import static com.lorlabex.SdkTestBase.await;
import static com.lorlabex.SdkTestBase.click;
import static com.lorlabex.SdkTestBase.texts;
import static com.lorlabex.SdkTestBase.unityMessages;
import static com.lorlabex.SdkTestBase.unityResult;

import android.view.View;
import android.widget.TextView;

import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import server.PrivacyServer;

/**
 * Runs the example: the privacy server stand-in at kg.baseUrl (default http://localhost:8787), the
 * game started, the consent popup shown, the player agreeing; prints what the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String baseUrl = System.getProperty("kg.baseUrl", "http://localhost:8787");
        // The property is written back even when it was only defaulted, because GameActivity reads
        // it with no default and opens the popup only when it is set.
        System.setProperty("kg.baseUrl", baseUrl);
        // Only the URL's port is used, and the server binds to the loopback address whatever host
        // the URL names. With the default URL the port is 8787. A URL with no port gives -1, which
        // InetSocketAddress rejects.
        PrivacyServer privacyServer = new PrivacyServer(URI.create(baseUrl).getPort()).start();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // The window is polled for instead of being read straight after setup, so the
            // getNativeWindow call on the next line does not return null.
            await(() -> KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class) != null);
            KGWindow window = KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class);
            System.out.println("open KG window: " + window.getClass().getSimpleName());
            for (TextView text : texts(window)) {
                // Hidden and empty TextViews are skipped, so only text the player would actually
                // see is printed.
                if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    System.out.println("  [" + text.getText() + "]");
                }
            }
            System.out.println("the player taps Agree");
            click("Agree");
            System.out.println("privacy callback: " + unityResult("onPrivacyCallback"));
            System.out.println("open KG windows: " + KGWindowManager.getNativeWindowCount());
            System.out.println("sent to Unity:");
            for (String message : unityMessages()) {
                System.out.println("  " + message);
            }
        } finally {
            System.clearProperty("kg.baseUrl");
            privacyServer.stop();
        }
    }
}
