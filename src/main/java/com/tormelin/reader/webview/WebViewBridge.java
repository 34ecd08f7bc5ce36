package com.tormelin.reader.webview;

import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The part of a web screen that answers its page; another screen may stand in (delegate). */
public interface WebViewBridge {
    HashMap callMethod(String methodName, JSONObject jsRequestParamJson);

    void sendEvent(String eventId, Map<String, ?> params);

    boolean executeNdAction(WebView view, String action);

    /** A failed request of the page, with its error code and details. */
    void onReportError(int code, HashMap map);
}
