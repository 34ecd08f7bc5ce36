/*
 * Implements SaApi on the shared SensorsDataAPI instance. Every tracked call builds a fresh
 * JSONObject with the helpers at the end. toJson turns a map into properties, with copies the
 * caller's JSON and writes one id over it, and exposure adds a position and a value list. put
 * writes one key and logs instead of throwing, so one bad value drops only its own key. Fixed keys
 * are written after the caller's values, so they win over a caller key of the same name.
 */
package com.tormelin.analytics.saanalytics;

import android.app.Application;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tormelin.analytics.SaApi;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.component.core.CDComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's SensorsData binding, which SaAnalyticsWrapper loads by name. User and app properties
 * become super properties (carried by every event), a login sets the login id, and every report
 * is one tracked event: reportEvent under its own name, the others under the name of the report
 * ("Click", "Exposure", "PageView"...) with the id they name ("position", "elementId", "pageId",
 * "dialogId") added to their properties. The caller's JSON is copied, not changed.
 */
public class SaAnalyticsImpl implements SaApi {

    private static SensorsDataAPI api() {
        return SensorsDataAPI.sharedInstance();
    }

    @Override
    public void init(Application application, Map<String, String> userInfo) {
        // The only call that passes the Application to sharedInstance; the others use the
        // no-argument accessor. A null userInfo registers an empty object.
        SensorsDataAPI.sharedInstance(application).registerSuperProperties(toJson(userInfo));
    }

    @Override
    public void updateUserInfo(Map<String, String> userInfo) {
        api().registerSuperProperties(toJson(userInfo));
    }

    /** Adds the send id set through the wrapper (applySendId) to the super properties. */
    @Override
    public void ensureProperties() {
        // Only a non-empty send id is registered; otherwise the super properties are left
        // unchanged.
        String sendId = CDComponent.getInstance().getSendId();
        if (!TextUtils.isEmpty(sendId)) {
            api().registerSuperProperties(with(null, "sendid", sendId));
        }
    }

    @Override
    public void reportAppClientBiz(String bizType, String bizMsg, String bizContent, String bizReferer,
            String bizInPageOperation, HashMap<String, Object> customBizParamMap) {
        // The five biz fields are written after the custom map, so they replace custom entries of
        // the same name. A null field removes that key, as JSONObject.put does with a null value.
        JSONObject properties = toJson(customBizParamMap);
        put(properties, "bizType", bizType);
        put(properties, "bizMsg", bizMsg);
        put(properties, "bizContent", bizContent);
        put(properties, "bizReferer", bizReferer);
        put(properties, "bizInPageOperation", bizInPageOperation);
        api().track("AppClientBiz", properties);
    }

    @Override
    public void reportCDTiming(long position, int type, long durationInMillis, HashMap hashMap) {
        // For example, the map {type=a, page=home} with position 7, type 2 and duration 1500
        // yields {type=2, page=home, position=7, duration=1500}.
        JSONObject properties = toJson(hashMap);
        put(properties, "position", position);
        put(properties, "type", type);
        put(properties, "duration", durationInMillis);
        api().track("CDTiming", properties);
    }

    @Override
    public void reportClick(String id) {
        // The string id is stored under "position" as a string; reportClickPosition stores the
        // same key as a number.
        api().track("Click", with(null, "position", id));
    }

    @Override
    public void reportClickPosition(long id) {
        api().track("Click", with(null, "position", id));
    }

    @Override
    public void reportDialogClick(JSONObject customAttribute, String dialogId) {
        api().track("DialogClick", with(customAttribute, "dialogId", dialogId));
    }

    @Override
    public void reportDialogView(JSONObject customAttribute, String dialogId) {
        api().track("DialogView", with(customAttribute, "dialogId", dialogId));
    }

    @Override
    public void reportElementClick(JSONObject customAttribute, String elementId) {
        api().track("ElementClick", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportElementExpose(JSONObject customAttribute, String elementId) {
        api().track("ElementExpose", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportElementSlip(JSONObject customAttribute, String elementId) {
        api().track("ElementSlip", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportEvent(String event, Map<String, Object> customAttribute) {
        // The event name is the caller's; a null map sends an empty property object.
        api().track(event, toJson(customAttribute));
    }

    @Override
    public void reportEvent(String event, JSONObject customAttribute) {
        // A null key makes with return just a copy of the attributes, or an empty object when they
        // are null.
        api().track(event, with(customAttribute, null, null));
    }

    @Override
    public void reportExposure(long id, ArrayList<String> valueList) {
        // Both exposure forms share one event name; the position is a number here and a JSON
        // string in the other form.
        api().track("Exposure", exposure(id, valueList));
    }

    @Override
    public void reportExposure(String trackPositionJson, ArrayList<String> valueList) {
        api().track("Exposure", exposure(trackPositionJson, valueList));
    }

    @Override
    public void reportLaunch() {
        // Tracked with no properties of its own.
        api().track("Launch");
    }

    @Override
    public void reportLogin(String userId) {
        api().login(userId);
    }

    @Override
    public void reportMultiButtonClick(JSONObject customAttribute, String elementId) {
        api().track("MultiButtonClick", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportMultiButtonExpose(JSONObject customAttribute, String elementId) {
        api().track("MultiButtonExpose", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportMultiResourceClick(JSONObject customAttribute, String elementId) {
        api().track("MultiResourceClick", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportMultiResourceExpose(JSONObject customAttribute, String elementId) {
        api().track("MultiResourceExpose", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportMultiResourceSlip(JSONObject customAttribute, String elementId) {
        api().track("MultiResourceSlip", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportMultiSlip(JSONObject customAttribute, String elementId) {
        api().track("MultiSlip", with(customAttribute, "elementId", elementId));
    }

    @Override
    public void reportPageBack(JSONObject customAttribute) {
        // Carries only the caller's attributes; no id is added.
        api().track("PageBack", with(customAttribute, null, null));
    }

    @Override
    public void reportPageView(JSONObject customAttribute, String pageId) {
        api().track("PageView", with(customAttribute, "pageId", pageId));
    }

    @Override
    public void reportPublicClick(JSONObject customAttribute, String pageId) {
        api().track("PublicClick", with(customAttribute, "pageId", pageId));
    }

    @Override
    public void reportPublicExpose(JSONObject customAttribute, String pageId) {
        api().track("PublicExpose", with(customAttribute, "pageId", pageId));
    }

    @Override
    public void reportUpgrade() {
        api().track("Upgrade");
    }

    private static JSONObject exposure(Object position, ArrayList<String> valueList) {
        // For example, position 30010200 with values [a, b] gives {position=30010200,
        // bizTypes=["a","b"]}; a null list leaves bizTypes out.
        JSONObject properties = with(null, "position", position);
        if (valueList != null) {
            put(properties, "bizTypes", new JSONArray(valueList));
        }
        return properties;
    }

    /** A copy of base (may be null) with key set to value; a null key adds nothing. */
    private static JSONObject with(JSONObject base, String key, Object value) {
        JSONObject copy = new JSONObject();
        if (base != null) {
            // Copied key by key into a new object, so the key written next does not change base.
            for (Iterator<String> keys = base.keys(); keys.hasNext(); ) {
                String k = keys.next();
                put(copy, k, base.opt(k));
            }
        }
        // Written after the copy, so it replaces a base value of the same key: base {elementId=a,
        // x=1} with elementId b gives {elementId=b, x=1}.
        if (key != null) {
            put(copy, key, value);
        }
        return copy;
    }

    private static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Entries with a null key are skipped; other keys are turned into strings, so an
                // Integer key 5 becomes "5".
                if (entry.getKey() != null) {
                    put(json, String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        // JSONObject.put throws for a non-finite number such as NaN; the error is logged and that
        // key is left out, so the event is still sent.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtils.logThrowable(e);
        }
    }
}
