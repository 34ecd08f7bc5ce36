/*
 * Declares the calls SaAnalyticsWrapper makes on the analytics SDK. These set up and update user
 * properties, add common properties, and record login, launch and upgrade. They also report
 * clicks, exposures, timings, pages, dialogs, elements and multi-item views. Most report calls
 * take a JSONObject of custom attributes plus the id of the element, page or dialog they concern.
 * SaAnalyticsImpl records each report, apart from the login, as a tracked event under its own
 * name.
 */
package com.tormelin.analytics;

import android.app.Application;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The analytics SDK behind SaAnalyticsWrapper (loaded by class name). */
public interface SaApi {
    void init(Application application, Map<String, String> userInfo);

    void updateUserInfo(Map<String, String> userInfo);

    void ensureProperties();

    void reportAppClientBiz(String bizType, String bizMsg, String bizContent, String bizReferer,
            String bizInPageOperation, HashMap<String, Object> customBizParamMap);

    void reportCDTiming(long position, int type, long durationInMillis, HashMap hashMap);

    /**
     * There are two click forms: a string id here and a numeric position in reportClickPosition.
     */
    void reportClick(String id);

    void reportClickPosition(long id);

    void reportDialogClick(JSONObject customAttribute, String dialogId);

    void reportDialogView(JSONObject customAttribute, String dialogId);

    void reportElementClick(JSONObject customAttribute, String elementId);

    void reportElementExpose(JSONObject customAttribute, String elementId);

    void reportElementSlip(JSONObject customAttribute, String elementId);

    void reportEvent(String event, Map<String, Object> customAttribute);

    void reportEvent(String event, JSONObject customAttribute);

    /**
     * Exposure takes either a numeric position or a track-position JSON string, with an optional
     * list of values.
     */
    void reportExposure(long id, ArrayList<String> valueList);

    void reportExposure(String trackPositionJson, ArrayList<String> valueList);

    void reportLaunch();

    void reportLogin(String userId);

    void reportMultiButtonClick(JSONObject customAttribute, String elementId);

    void reportMultiButtonExpose(JSONObject customAttribute, String elementId);

    void reportMultiResourceClick(JSONObject customAttribute, String elementId);

    void reportMultiResourceExpose(JSONObject customAttribute, String elementId);

    void reportMultiResourceSlip(JSONObject customAttribute, String elementId);

    void reportMultiSlip(JSONObject customAttribute, String elementId);

    void reportPageBack(JSONObject customAttribute);

    void reportPageView(JSONObject customAttribute, String pageId);

    void reportPublicClick(JSONObject customAttribute, String pageId);

    void reportPublicExpose(JSONObject customAttribute, String pageId);

    void reportUpgrade();
}
