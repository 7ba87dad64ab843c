/*
 * A full-window white web page with a close button in the top-right corner. The page and the
 * button both end in close, which removes the window and passes a code to the optional listener.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.ThreadUtil;

/**
 * The SDK's web window. The page closes it through the JavaScript bridge "KGBridge"
 * (KGBridge.closeWeb(code)); the close button closes it with CODE_CLOSED.
 */
public class KGDeleteAccountWebView extends KGWindow {

    /**
     * The code reported when the user taps the close button.
     */
    public static final int CODE_CLOSED = 1;

    /**
     * May be null, in which case closing reports nothing.
     */
    private final WebCloseListener listener;

    public KGDeleteAccountWebView(Activity activity, String url, WebCloseListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
        WebView webView = new WebView(activity);
        // JavaScript must be on for the page to reach KGBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface, such as closeWeb, can be called by the page.
        webView.addJavascriptInterface(this, "KGBridge");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView iv_close = new ImageView(activity);
        iv_close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        iv_close.setOnClickListener(v -> close(CODE_CLOSED));
        // 48 dp in px. Example: density 3 gives 144.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(iv_close, lp);
        // The page loads only after both views are in place.
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void closeWeb(int code) {
        // Bridge calls arrive off the UI thread, so the view work is posted to it.
        ThreadUtil.runOnUI(() -> close(code));
    }

    /**
     * The window is removed before the listener runs.
     */
    private void close(int code) {
        closeCurrentWindow();
        if (listener != null) {
            listener.onResult(code);
        }
    }

    public interface WebCloseListener {

        void onResult(int errNo);
    }
}
