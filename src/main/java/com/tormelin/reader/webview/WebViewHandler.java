/*
 * Turns messages from actions started on a web page into work on the screen: it runs callback
 * script in the WebView and shows or hides the wait view. Both views are held weakly, so a handler
 * that outlives its screen does not keep them alive; once a view is collected, the work for it is
 * skipped.
 */
package com.tormelin.reader.webview;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.ndaction.ActionHandler;

import java.lang.ref.WeakReference;

/**
 * The handler given to actions started from a web page. Actions send it: 4 with "js_callback"
 * (script run in the page), 9 (show the wait view), 16 (hide it, after "delay" ms if given).
 */
public class WebViewHandler extends ActionHandler {
    public static final int MSG_JS_CALLBACK = 4;
    public static final int MSG_SHOW_WAIT = 9;
    public static final int MSG_HIDE_WAIT = 16;

    private final WeakReference<WebView> webViewRef;
    private final WeakReference<WaitView> waitViewRef;

    public WebViewHandler(WebView webView, WaitView waitView) {
        webViewRef = new WeakReference<>(webView);
        waitViewRef = new WeakReference<>(waitView);
    }

    @Override
    public void handleMessage(Message msg) {
        // ActionHandler's own handling runs first for every message, including the three handled
        // below.
        super.handleMessage(msg);
        // Read once before the switch; it is null once the wait view has been collected.
        WaitView waitView = waitViewRef.get();
        switch (msg.what) {
            case MSG_JS_CALLBACK:
                String js = msg.getData().getString("js_callback");
                WebView webView = webViewRef.get();
                if (webView != null && !TextUtils.isEmpty(js)) {
                    // The string goes to loadUrl as it is, so it must be a URL the WebView
                    // accepts, such as a javascript: one. A missing or empty string is skipped.
                    webView.loadUrl(js);
                }
                break;
            case MSG_SHOW_WAIT:
                if (waitView != null) {
                    waitView.showWait();
                }
                break;
            case MSG_HIDE_WAIT:
                // A missing delay counts as 0, so hideWait is posted to this handler's queue and
                // runs on a later pass, not inside this call.
                long delay = msg.getData().getLong("delay", 0L);
                if (waitView != null) {
                    postDelayed(waitView::hideWait, delay);
                }
                break;
            default:
                break;
        }
    }
}
