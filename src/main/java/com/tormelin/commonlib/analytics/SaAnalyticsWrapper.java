/*
 * Keeps one lazily created instance that forwards analytics reports to an SaApi implementation
 * loaded by class name through reflection. When that class cannot be found or instantiated, saApi
 * stays null and each forwarding method does nothing, and callers get no error. applySendId and
 * registerProperties take a separate path and write the "sendid" value to CDComponent instead of
 * SaApi.
 */
package com.tormelin.commonlib.analytics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.tormelin.analytics.ReportCallBack;
import com.tormelin.analytics.SaApi;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.component.core.CDComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 避免直接引用第三方包名，加一层包裹
 */
public class SaAnalyticsWrapper {

    /**
     * Volatile so a thread that sees a non-null reference in the unlocked check also sees the
     * fully constructed object and its saApi field.
     */
    private static volatile SaAnalyticsWrapper instance = null;
    /**
     * 实现类的完整类名，通过反射加载
     */
    private final String saApiClassName = "com.tormelin.analytics.saanalytics.SaAnalyticsImpl";
    /**
     * Set once in the constructor and never reassigned; null means the reflective load failed and
     * all forwarding is disabled.
     */
    private SaApi saApi;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a second thread that waited on the lock from creating another one.
     */
    public static SaAnalyticsWrapper getInstance() {
        if (instance == null) {
            synchronized (SaAnalyticsWrapper.class) {
                if (instance == null) {
                    instance = new SaAnalyticsWrapper();
                }
            }
        }
        return instance;
    }

    private SaAnalyticsWrapper() {
        try {
            // Needs a public no-argument constructor. Only the three listed checked exceptions are
            // caught; a ClassCastException when the class is not an SaApi, or an exception thrown
            // by its constructor, leaves getInstance, instance stays null, and the next
            // getInstance call retries the load.
            saApi = (SaApi) Class.forName(saApiClassName).newInstance();
        } catch (ClassNotFoundException e) {
            LogUtils.logThrowable(e);
        } catch (InstantiationException e) {
            LogUtils.logThrowable(e);
        } catch (IllegalAccessException e) {
            LogUtils.logThrowable(e);
        }
    }

    public void bindActivityAttributes(@NonNull Activity activity, String attributes, ReportCallBack reportCallBack) {
    }

    public void bindActivityPageId(@NonNull Activity activity, @NonNull int pageId, boolean useCustomAttribute) {
    }

    public void bindActivityPageIdWithReport(@NonNull Activity activity, @NonNull int pageId, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    public void bindViewAttributes(@NonNull View view, String attributes, ReportCallBack reportCallBack) {
    }

    public void bindViewPageId(@NonNull View view, @NonNull int pageId, boolean useCustomAttribute) {
    }

    public void bindViewPageIdWithReport(@NonNull View view, @NonNull int pageId, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    public void bindViewId(@NonNull View view, int viewID, boolean useCustomAttribute) {
    }

    public void bindViewIdWithReport(@NonNull View view, int viewID, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    public void bindViewWithReport(@NonNull View view, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    public void bindViewIdTracking(@NonNull View view, int viewID, boolean useCustomAttribute) {
    }

    public void bindViewIdTrackingWithReport(@NonNull View view, int viewID, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    public void bindViewTracking(@NonNull View view, boolean useCustomAttribute, String customAttribute, ReportCallBack reportCallBack) {
    }

    /**
     * Acts only on the key "sendid"; for example {"sendid": "s1", "uid": "7"} calls
     * setSendId("s1") and ignores "uid". A null map is ignored, but a null key would make the
     * string switch throw NullPointerException.
     */
    public void applySendId(Map<String, String> params) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String k : keySet) {
                switch (k) {
                    case "sendid":
                        CDComponent.getInstance().setSendId(params.get(k));
                        break;
                }
            }
        }
    }

    /**
     * The map is passed through unchanged; nothing is filtered here.
     */
    public void updateUserInfo(Map<String, String> userInfo) {
        if (saApi != null) {
            saApi.updateUserInfo(userInfo);
        }
    }

    public void ensureProperties() {
        if (saApi != null) {
            saApi.ensureProperties();
        }
    }

    /**
     * Like every forwarding method, this returns normally even when saApi is null, so callers
     * cannot tell from here whether initialization happened.
     */
    public void init(Application application, Map<String, String> userInfo) {
        if (saApi != null) {
            saApi.init(application, userInfo);
        }
    }

    public void reportAppClientBiz(String bizType, String bizMsg, String bizContent, String bizReferer,
                                   String bizInPageOperation, HashMap<String, Object> customBizParamMap) {
        if (saApi != null) {
            saApi.reportAppClientBiz(bizType, bizMsg, bizContent, bizReferer, bizInPageOperation, customBizParamMap);
        }
    }

    /**
     * The raw HashMap is passed through unchecked, so its key and value types are whatever the
     * caller supplied.
     */
    public void reportCDTiming(long position, int type, long durationInMillis, HashMap hashMap) {
        if (saApi != null) {
            saApi.reportCDTiming(position, type, durationInMillis, hashMap);
        }
    }

    public void reportClick(String id) {
        if (saApi != null) {
            saApi.reportClick(id);
        }
    }

    @MainThread
    public void reportClickPosition(long id) {
        if (saApi != null) {
            saApi.reportClickPosition(id);
        }
    }

    public void reportDialogClick(@NonNull JSONObject customAttribute, String dialogId) {
        if (saApi != null) {
            saApi.reportDialogClick(customAttribute, dialogId);
        }
    }

    public void reportDialogView(@NonNull JSONObject customAttribute, String dialogId) {
        if (saApi != null) {
            saApi.reportDialogView(customAttribute, dialogId);
        }
    }

    public void reportElementClick(@NonNull JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportElementClick(customAttribute, elementId);
        }
    }

    public void reportElementExpose(@NonNull JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportElementExpose(customAttribute, elementId);
        }
    }

    public void reportElementSlip(@NonNull JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportElementSlip(customAttribute, elementId);
        }
    }

    /**
     * Calls the Map overload of saApi.reportEvent; the typed parameter fixes the overload at
     * compile time, so a null attribute still resolves, whereas passing a bare null straight to
     * reportEvent would be ambiguous between the Map and JSONObject versions.
     */
    public void reportEventMap(String event, Map<String, Object> customAttribute) {
        if (saApi != null) {
            saApi.reportEvent(event, customAttribute);
        }
    }

    /**
     * Same event path as reportEventMap, but resolves to the JSONObject overload of reportEvent.
     */
    public void reportEventJson(String event, JSONObject customAttribute) {
        if (saApi != null) {
            saApi.reportEvent(event, customAttribute);
        }
    }

    /**
     * Routes to the reportExposure overload that takes a numeric position id; reportExposureJson
     * uses the String overload for a position given as JSON text.
     */
    @MainThread
    public void reportExposurePosition(long id, ArrayList<String> valueList) {
        if (saApi != null) {
            saApi.reportExposure(id, valueList);
        }
    }

    public void reportExposureJson(String trackPositionJsonStr, ArrayList<String> valueList) {
        if (saApi != null) {
            saApi.reportExposure(trackPositionJsonStr, valueList);
        }
    }

    public void reportLaunch() {
        if (saApi != null) {
            saApi.reportLaunch();
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and "", so a missing user id never reaches the
     * implementation.
     */
    public void reportLogin(String userId) {
        if (saApi != null && !TextUtils.isEmpty(userId)) {
            saApi.reportLogin(userId);
        }
    }

    public void reportMultiButtonClick(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiButtonClick(customAttribute, elementId);
        }
    }

    public void reportMultiButtonExpose(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiButtonExpose(customAttribute, elementId);
        }
    }

    public void reportMultiResourceClick(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiResourceClick(customAttribute, elementId);
        }
    }

    public void reportMultiResourceExpose(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiResourceExpose(customAttribute, elementId);
        }
    }

    public void reportMultiResourceSlip(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiResourceSlip(customAttribute, elementId);
        }
    }

    public void reportMultiSlip(JSONObject customAttribute, String elementId) {
        if (saApi != null) {
            saApi.reportMultiSlip(customAttribute, elementId);
        }
    }

    public void reportPageBack(JSONObject customAttribute) {
        if (saApi != null) {
            saApi.reportPageBack(customAttribute);
        }
    }

    public void reportPageView(@NonNull JSONObject customAttribute, String pageId) {
        if (saApi != null) {
            saApi.reportPageView(customAttribute, pageId);
        }
    }

    /**
     * Forwards to the same saApi.reportPageView call as reportPageView, so the two methods report
     * identically.
     */
    public void reportPageViewAttribute(@NonNull JSONObject customAttribute, String pageId) {
        if (saApi != null) {
            saApi.reportPageView(customAttribute, pageId);
        }
    }

    public void reportPublicClick(JSONObject customAttribute, String pageId) {
        if (saApi != null) {
            saApi.reportPublicClick(customAttribute, pageId);
        }
    }

    public void reportPublicExpose(JSONObject customAttribute, String pageId) {
        if (saApi != null) {
            saApi.reportPublicExpose(customAttribute, pageId);
        }
    }

    public void reportUpgrade() {
        if (saApi != null) {
            saApi.reportUpgrade();
        }
    }

    /**
     * Sends the user properties (uid, session, nick name, land id...) to the analytics
     * implementation; same as updateUserInfo.
     */
    public void applyUserInfo(Map<String, String> userInfo) {
        // Goes through updateUserInfo, so it also does nothing when saApi is null.
        updateUserInfo(userInfo);
    }

    /**
     * Registers the public properties carried by every later event; today only "sendid" is
     * known, see applySendId.
     */
    public void registerProperties(Map<String, String> properties) {
        // Reaches only applySendId, never saApi: a null map is ignored and keys other than
        // "sendid" are dropped.
        applySendId(properties);
    }
}
