/*
 * Runs as a short-lived activity that imports one picture and ends on every path. onCreate asks
 * for the camera permission only when it is needed, then pick starts the camera or the album.
 * onActivityResult decodes the returned picture, scales it and writes it as a PNG. Every outcome,
 * whether a permission denial, an unhandled intent, a cancel, a decode failure or success, goes
 * through result, which reports to Unity and then finishes. So exactly one report is sent per
 * launch.
 */
package com.lorlabex.tools.image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Takes a picture from the camera (image_from_type 0) or the album (1), scales it to
 * output_width x output_height, saves it as PNG and tells Unity: {"code":0,"message":"success",
 * "path":..}, {"code":1,"message":"cancel"} or {"code":2,"message":<the failure>}.
 */
public class ImageImportActivity extends Activity {

    /**
     * The same request code serves both the permission request and the picker. Neither callback
     * checks it.
     */
    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the default is 1, so the album is opened.
        boolean camera = getIntent().getIntExtra("image_from_type", 1) == 0;
        // A camera capture needs the camera permission, which the manifest declares.
        if (camera && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE);
        } else {
            pick(camera);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera path asks for permission, so a grant always goes on to the camera. An
        // empty result, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pick(true);
        } else {
            result(2, "no camera permission", null);
        }
    }

    private void pick(boolean camera) {
        // The album path asks for a picture from external images storage; the camera path passes
        // no output file, so the picture comes back in the result.
        Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (Exception e) {
            // For example, when no app handles the intent, the ActivityNotFoundException text
            // becomes the code 2 message.
            result(2, e.toString(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera app that returns without data is also reported as a cancel.
        if (resultCode != RESULT_OK || data == null) {
            result(1, "cancel", null);
            return;
        }
        try {
            Bitmap bitmap;
            if (data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                // The camera app's picture when no output file was given.
                bitmap = data.getParcelableExtra("data");
            }
            // createScaledBitmap throws IllegalArgumentException for a width or height of 0 or
            // less, so missing output sizes end as code 2. A bitmap that failed to decode causes a
            // NullPointerException, which also ends as code 2.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getIntent().getIntExtra("output_width", 0),
                    getIntent().getIntExtra("output_height", 0), true);
            // Files go in the app's private files directory. The millisecond timestamp keeps
            // repeated imports from overwriting one another.
            File file = new File(getFilesDir(), "kg_image_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result(0, "success", file.getAbsolutePath());
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "ImageImportActivity failed", e);
            result(2, e.toString(), null);
        }
    }

    private void result(int code, String message, String path) {
        // org.json drops a key that is put with a null value, so "path" appears only on success.
        JSONObject json = JsonUtil.put("code", code);
        JsonUtil.put(json, "message", message);
        JsonUtil.put(json, "path", path);
        UnityBridge.notifyUnity(json.toString());
        // finish comes after the report, so this activity closes whatever the outcome.
        finish();
    }
}
