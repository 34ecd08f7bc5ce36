/*
 * Exposes two script-callable methods to a web page. callMethod runs the request on the main
 * thread and blocks the calling bridge thread until the CDWebView's listener answers, returning
 * null when there is no listener, the view is gone or the request fails. ndaction posts an app
 * action to the main thread. Both hold the activity and view weakly, and release empties those
 * references.
 */
package com.tormelin.reader.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.NdActionRunner;
import com.tormelin.component.webviewcache.CDWebView;
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

/**
 * The "reader" script object of the app's web pages: callMethod(name, json) asks the screen
 * (its answer comes back as JSON text) and ndaction(url) runs an app action.
 */
public class JsBridge {
    private final Handler main = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    private WeakReference<WebView> webViewRef;

    public JsBridge(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    @JavascriptInterface
    public String callMethod(String methodName, String jsonParams) {
        // Runs the listener on the main thread, because JavascriptInterface calls arrive on a
        // WebView background thread.
        FutureTask<String> task = new FutureTask<>(() -> {
            WebView webView = webViewRef.get();
            CDWebViewJsBridgeListener listener = webView instanceof CDWebView ? ((CDWebView) webView).getCdJsBridgeListener() : null;
            if (listener == null) {
                return null;
            }
            // Malformed JSON makes the JSONObject constructor throw, and get below turns that into
            // a null answer.
            return listener.onReceiveJsBridgeRequest(methodName, jsonParams == null ? new JSONObject() : new JSONObject(jsonParams));
        });
        main.post(task);
        try {
            // Waits with no timeout until the posted task has run on the main loop.
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    @JavascriptInterface
    public void ndaction(String url) {
        main.post(() -> {
            Activity activity = activityRef.get();
            // A finishing or collected activity drops the action.
            if (activity != null && !activity.isFinishing()) {
                NdActionRunner.from(activity).execute(webViewRef.get(), url, null, null, null);
            }
        });
    }

    public void release() {
        // Actions and requests posted before this run against empty references and end without
        // effect.
        activityRef = new WeakReference<>(null);
        webViewRef = new WeakReference<>(null);
    }
}
