/*
 * Loads images from the app's assets and puts them on a view through a small chain: load, then
 * optional size and asDrawable, then into. Only URLs with the asset prefix are read; anything else
 * is logged and ignored. The asset is read and decoded on the calling thread during into, and
 * failures are logged without touching the view.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.InputStream;

/**
 * Loads "android_asset://folder/file" images from the assets. No memory cache is kept, so every
 * load reads the asset.
 */
public class ImgLoader {

    private static final String ASSET = "android_asset://";

    private final String url;
    /**
     * A width and height of 0, the default, mean the decoded size is kept.
     */
    private int width;
    private int height;
    private boolean asDrawable;

    private ImgLoader(String url) {
        this.url = url;
    }

    public static ImgLoader load(String url) {
        return new ImgLoader(url);
    }

    public ImgLoader skipMemoryCache() {
        // Returns this unchanged, so the call can stay in a chain.
        return this;
    }

    public ImgLoader size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * The image becomes the view's background rather than an ImageView's picture.
     */
    public ImgLoader asDrawable() {
        asDrawable = true;
        return this;
    }

    public void into(View view) {
        if (url == null || !url.startsWith(ASSET)) {
            KGLog.w("[sdk-log]", "ImgLoader: not an asset url " + url);
            return;
        }
        try (InputStream in = KGTools.getAppContext().getAssets().open(url.substring(ASSET.length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Scales only when both sizes are positive; one size alone is ignored.
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // Views that are not ImageViews always get the image as their background, even without
            // asDrawable.
            if (!asDrawable && view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, leaves the view as it was.
            KGLog.w("[sdk-log]", "ImgLoader: load failed " + url, e);
        }
    }
}
