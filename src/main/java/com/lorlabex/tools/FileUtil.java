/*
 * Copies a picture file into the shared media store, and copies streams in chunks.
 */
package com.lorlabex.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies the picture into the system album (MediaStore).
     *
     * @return true when it now stands there
     */
    public static boolean saveImageToSystemAlbum(File file) {
        // A missing path or a directory returns false at once.
        if (!file.isFile()) {
            return false;
        }
        ContentResolver resolver = KGTools.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // Only names ending in lower-case ".png" get image/png; everything else is labelled JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null URI means the media store refused the entry.
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "saveImageToSystemAlbum failed", e);
            // On a failed copy the new entry is deleted, so no empty picture stays in the album.
            resolver.delete(uri, null, null);
            return false;
        }
    }

    /**
     * Does not close either stream; the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Example: a 20000-byte input goes out as writes of 8192, 8192 and 3616 bytes.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
