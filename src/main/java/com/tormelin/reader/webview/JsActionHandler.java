package com.tormelin.reader.webview;

import android.webkit.WebView;

import com.tormelin.commonlib.common.WaitView;

/**
 * The handler of an action the page's script asked for (rather than a link it opened); the
 * action answers the script through message 4.
 */
public class JsActionHandler extends WebViewHandler {

    public JsActionHandler(WebView webView, WaitView waitView) {
        super(webView, waitView);
    }
}
