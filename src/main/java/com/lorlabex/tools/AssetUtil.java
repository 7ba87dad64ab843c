/*
 * Reads an asset file as UTF-8 text.
 */
package com.lorlabex.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtil {

    /**
     * The asset's text, "" when it is missing.
     */
    public static String getAssetsJsonConfig(Context context, String name) {
        // try-with-resources closes the stream; any failure, not only a missing asset, returns "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
