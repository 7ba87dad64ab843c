/*
 * Acts as the host game's activity. onCreate gives the SDK its context and the Unity game object
 * name, then registers a privacy callback that forwards each JSON result to that object's
 * onPrivacyCallback. Only after that, and only if kg.baseUrl is set, does it open the global
 * privacy popup. Because the callback is registered first, it is already in place before the
 * request it answers is made.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.unity.UnityBridge;

/**
 * The host's part, standing in for a Unity game's activity: its content is a SurfaceView, as the
 * Unity player's is. It starts the SDK as a game does and hands each privacy result to its Unity
 * side. With the setting kg.baseUrl (the privacy server's address) it asks for the global privacy
 * consent at once.
 */
public class GameActivity extends Activity {

    public static final String GAME_OBJECT = "KGSDK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SurfaceView(this));
        KGTools.setContext(this);
        UnityBridge.setGameObject(GAME_OBJECT);
        KGPrivacy.getInstance().initCallback(json -> UnityBridge.sendMsgToUnity(GAME_OBJECT, "onPrivacyCallback", json));
        String baseUrl = System.getProperty("kg.baseUrl");
        if (baseUrl != null) {
            // The server's address is passed to the SDK in the request JSON, together with a fixed
            // gameId, fpid and language for one test player.
            KGPrivacy.getInstance().openGlobalPrivacy("{\"gameId\":\"1001\",\"fpid\":\"player-1\",\"language\":\"en\",\"baseUrl\":\"" + baseUrl + "\"}");
        }
    }
}
