package com.tormelin.reader.view;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** What a web page of the app may ask of the screen that shows it. */
public interface WebViewJsInterface {
    /** A named request of the page; the map is the answer given back to it, or null. */
    HashMap callMethod(String methodName, JSONObject jsRequestParamJson);

    /** An analytics event of the page. */
    void sendEvent(String eventId, Map<String, ?> params);

    /** Shows or hides the screen's title bar; true when done. */
    boolean setNavigationBarVisible(boolean visible);

    /** The page is done: the screen closes. */
    void onFinish();

    void setPageTitle(String title);

    /** Runs an app action the page sent. */
    void handleNdAction(JSONObject jsRequestJson, String ndactionStr);
}
