/*
 * Tests the picture and permission calls that Unity makes through UnityBridge and KGPrivacy. Each
 * call starts a helper activity from the game, and started() builds that activity from the
 * recorded intent. The test then acts as the system, either returning a picker or camera result or
 * answering the permission request through answer(). Results reach Unity as JSON read by
 * unityResult, where permission type 1 needs READ and WRITE, type 2 needs CAMERA, and per-type
 * codes are 1 for granted and 2 for denied.
 */
package com.lorlabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.unity.UnityBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class PermissionPictureTest extends SdkTestBase {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Writes a blank PNG of that size to a cache file with a unique name, so each call gets its
     * own file.
     */
    private File picture(int width, int height) throws Exception {
        File file = new File(game.getCacheDir(), "picture-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts the activity that the game just started, with its intent.
     */
    private <T extends Activity> T started(Class<T> clazz) {
        // Consumes the game's next started intent, fails if it targets another class, then builds
        // the activity with that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, after which the activity has started its own
        // request.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /**
     * Android's answer to the permission activity: these permissions granted, the others denied.
     */
    private void answer(PermissionUtil.PermissionActivity asking, String... granted) {
        // The permissions come from the activity's last request, so the results line up with what
        // it asked for.
        String[] requested = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[requested.length];
        for (int i = 0; i < requested.length; i++) {
            // Any permission not listed is denied; called with no granted arguments, it denies
            // all.
            results[i] = Arrays.asList(granted).contains(requested[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Calls the activity's result handler directly, as Android would after the dialog.
        asking.onRequestPermissionsResult(1, requested, results);
    }

    private void assertSavedPicture(ImageImportActivity picker, int width, int height) throws Exception {
        // The last nativeKGToolsCallback message must hold code 0 and a path, and the decoded file
        // must have the requested size.
        JSONObject result = unityResult("nativeKGToolsCallback");
        assertEquals(0, result.getInt("code"));
        Bitmap saved = BitmapFactory.decodeFile(result.getString("path"));
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void selectPictureFromAlbumIsScaledAndSaved() throws Exception {
        // Source 1 opens the album with ACTION_PICK; the 40x30 file is saved at exactly 200x100,
        // so the aspect ratio is not kept.
        UnityBridge.selectPicture(1, 200, 100);
        ImageImportActivity picker = started(ImageImportActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40, 30))));
        assertSavedPicture(picker, 200, 100);
    }

    @Test
    public void selectPictureFromCameraOrCancelled() throws Exception {
        // CAMERA is granted first, so the picker is the next activity started.
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        UnityBridge.selectPicture(0, 64, 48);
        ImageImportActivity camera = started(ImageImportActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The camera result carries the photo in the data extra; 32x24 is saved at 64x48.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSavedPicture(camera, 64, 48);

        UnityBridge.selectPicture(1, 10, 10);
        ImageImportActivity album = started(ImageImportActivity.class);
        // A cancelled album pick reports code 1.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, unityResult("nativeKGToolsCallback").getInt("code"));
    }

    @Test
    public void savePictureToAlbumAsksForStorage() throws Exception {
        File picture = picture(10, 10);
        UnityBridge.savePicture2Album(picture.getPath());
        // Without storage permission the permission activity starts; answering with nothing
        // granted reports code 1 and no permission.
        answer(started(PermissionUtil.PermissionActivity.class));
        assertEquals("{\"code\":1,\"message\":\"no permission\"}", unityResult("nativeKGToolsSavePictureCallback").toString());

        shadowOf(game.getApplication()).grantPermissions(READ, WRITE);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // the album's first picture (Robolectric numbers inserts from 1)
        shadowOf(game.getApplication().getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        UnityBridge.savePicture2Album(picture.getPath());
        assertEquals(0, unityResult("nativeKGToolsSavePictureCallback").getInt("code"));
        // The album receives the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), album.toByteArray());

        // A path with no file reports code 2.
        UnityBridge.savePicture2Album(new File(game.getCacheDir(), "missing.png").getPath());
        assertEquals(2, unityResult("nativeKGToolsSavePictureCallback").getInt("code"));
    }

    @Test
    public void requestDevicePermissionReportsEachCodeThenHints() throws Exception {
        // alert supplies the hint dialog's texts: go labels the button that opens the app's
        // settings page, and forbid is shown when a permission is denied and Android will not ask
        // again.
        UnityBridge.requestDevicePermission("{\"permissions\":[1,2],\"alert\":{\"go\":\"Open settings\",\"content\":\"Please allow\",\"forbid\":\"Denied for good\"}}");
        answer(started(PermissionUtil.PermissionActivity.class), READ, WRITE);
        JSONObject result = unityResult("nativeKGToolsPermissionsResult");
        // Type 1 is granted and type 2 is denied, since CAMERA was not granted.
        assertEquals(1, result.getInt("1"));
        assertEquals(2, result.getInt("2"));
        assertNotNull(find("Denied for good"));
        click("Open settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // with no alert, the default hint; while Android may still ask, the content hint
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        UnityBridge.requestDevicePermission("{\"permissions\":[2]}");
        answer(started(PermissionUtil.PermissionActivity.class));
        assertNotNull(find("This feature needs the permission. Please allow it."));
        assertNotNull(find("Go to Settings"));

        // a type is granted only when all its permissions are
        UnityBridge.requestDevicePermission("{\"permissions\":[1]}");
        answer(started(PermissionUtil.PermissionActivity.class), WRITE);
        // Only WRITE is granted, so type 1 reports 2.
        assertEquals(2, unityResult("nativeKGToolsPermissionsResult").getInt("1"));
    }

    @Test
    public void hasDevicePermissionNeedsEveryType() {
        // Each type needs all of its permissions: READ and WRITE for 1, CAMERA for 2; type 3 stays
        // false even with all three granted.
        assertFalse(UnityBridge.hasDevicePermission("[1,2]"));
        shadowOf(game.getApplication()).grantPermissions(READ, WRITE);
        assertTrue(UnityBridge.hasDevicePermission("[1]"));
        assertFalse(UnityBridge.hasDevicePermission("[1,2]"));
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        assertTrue(UnityBridge.hasDevicePermission("[1,2]"));
        assertFalse(UnityBridge.hasDevicePermission("[3]"));
    }

    @Test
    public void privacyRequestPermissionAnswersThroughItsCallback() throws Exception {
        // The privacy entry uses the same permission activity but answers on onPrivacyCallback, as
        // a bare map from type to code.
        KGPrivacy.getInstance().requestPermission("{\"permissions\":[2]}");
        answer(started(PermissionUtil.PermissionActivity.class), CAMERA);
        assertEquals("{\"2\":1}", privacyResult().toString());
    }
}
