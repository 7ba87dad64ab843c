/*
 * Exit-app dialog that reuses GlobalPrivacyPopView's panel on top of a full-screen backdrop. When
 * the activity holds a SurfaceView on Android 7.0 or newer, it copies the surface's pixels, blurs
 * them into the backdrop and holds back showing until the copy callback arrives; otherwise it can
 * show at once over a plain tint. Two flags gate showing: isAllowShow turns true once the backdrop
 * is ready, and isShowing once layoutViews has run, so show() and the copy callback may arrive in
 * either order.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.FastBlur;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出应用弹窗，背景使用GlobalPrivacyPopView提供的，
 * 在7.0以上设备对SurfaceView截屏并做模糊处理。
 */
public class ExitAppPopView extends GlobalPrivacyPopView {

    /**
     * Turns true immediately when there is no SurfaceView or the device is below 7.0; otherwise
     * nowShow sets it after the pixel copy.
     */
    private boolean isAllowShow;
    /**
     * Set by layoutViews so that a later show() or copy callback does not show the dialog a second
     * time.
     */
    private boolean isShowing;

    @Override
    protected void initView() {
        // Added before super.initView, so it is the first child and draws beneath the panel views
        // the parent adds.
        ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight());
        addView(iv_bg, lp);

        Activity activity = KGTools.getActivity();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Uses the first SurfaceView found by a depth-first search of the decor view.
        SurfaceView surfaceView = findSurfaceView(decorView);

        if (surfaceView == null) {
            Log.w(KGPrivacy.TAG, "ExitAppPopView.initView: surfaceView is null");
            isAllowShow = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isAllowShow = false;
            // Showing is deferred: show() does nothing until the copy completes, and the copy
            // callback then shows the dialog itself, even if show() was never called.
            pixelCopySurfaceView(surfaceView, iv_bg, () -> nowShow());
        } else {
            isAllowShow = true;
            iv_bg.setBackgroundColor(Color.parseColor("#50FFFFFF"));
        }

        super.initView();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below 7.0 the message area also gets a dark translucent fill on top of the
            // white-tinted backdrop.
            scrollView.setBackgroundColor(Color.parseColor("#B4000000"));
        }
    }

    @Override
    public void closeCurrentWindow() {
        // Clears the background of every descendant, including the blurred bitmap drawable and the
        // image backgrounds, before the parent closes the window.
        List<View> childList = new ArrayList<>();
        findAllView(this, childList);

        for (View view : childList) {
            view.setBackground(null);
        }

        super.closeCurrentWindow();
    }

    @Override
    public void show() {
        showImpl();
    }

    @Override
    protected void layoutViews() {
        isShowing = true;
        super.layoutViews();
    }

    private void nowShow() {
        isAllowShow = true;
        showImpl();
    }

    private void showImpl() {
        if (isAllowShow && !isShowing) {
            super.show();
        }
    }

    /**
     * The bitmap takes the SurfaceView's current size, so the view must already be laid out; a
     * zero width or height makes createBitmap throw.
     */
    private void pixelCopySurfaceView(SurfaceView surfaceView, ImageView iv_bg, Listener okListener) {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        long times = System.currentTimeMillis();
        // The result comes back through a Handler bound to the calling thread's Looper, so that
        // thread must have one.
        PixelCopy.request(surfaceView,
                bitmap,
                (copy) -> {
                    Log.d(KGPrivacy.TAG, "ExitAppPopView.times: " + (System.currentTimeMillis() - times));
                    if (copy != PixelCopy.SUCCESS) {
                        Log.d(KGPrivacy.TAG, "ExitAppPopView.PixelCopy: " + copy);
                    } else {
                        Bitmap blurBitmap = FastBlur.doBlur(bitmap, iv_bg, width, height, 10);
                        iv_bg.setBackground(new BitmapDrawable(getResources(), blurBitmap));
                    }
                    // Runs on success and failure alike; after a failed copy the backdrop stays
                    // empty and the dialog still shows.
                    okListener.done();
                },
                new Handler()
        );
    }

    /**
     * Returns the first SurfaceView in depth-first, child-index order, or null when there is none.
     */
    private SurfaceView findSurfaceView(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        if (childCount <= 0) {
            return null;
        }

        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof SurfaceView) {
                return (SurfaceView) childAt;
            } else if (childAt instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) childAt);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }

    /**
     * Each group's descendants are added before the group itself, so childList ends up in
     * post-order.
     */
    private void findAllView(ViewGroup parent, List<View> childList) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);

            if (childAt instanceof ViewGroup) {
                findAllView((ViewGroup) childAt, childList);
            }

            childList.add(childAt);
        }
    }

    /**
     * Called once the pixel copy finishes, whether or not it succeeded.
     */
    private interface Listener {

        void done();

    }

}
