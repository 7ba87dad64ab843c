/*
 * A Robolectric shadow that moves the PixelCopy answer out of request(), so the listener runs only
 * after the handler's looper is run.
 */
package com.lorlabex;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPixelCopy;

/**
 * PixelCopy as on a device: the copy's result comes later through the handler. Robolectric's own
 * answers at once, inside request().
 */
@Implements(PixelCopy.class)
public class DevicePixelCopy extends ShadowPixelCopy {

    @Implementation
    protected static void request(SurfaceView source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
        // The runnable calls the parent shadow's static request, so the usual Robolectric copy
        // still happens, one trip through the handler later; a null handler would throw.
        handler.post(() -> ShadowPixelCopy.request(source, dest, listener, handler));
    }
}
