/*
 * Static front end for the app's analytics: each method shapes its arguments into a map or
 * JSONObject and hands it to the SaAnalyticsWrapper singleton. init passes the app and user base
 * properties to the wrapper and sets initialized; user info and the send id are pushed later as
 * extra properties. Error reports attach the PathRecorder path stack, and ad errors are split
 * between business events and plain events. Many public methods are aliases that end in
 * reportEvent, reportClickPositionId, reportExposure or the wrapper's CD timing call.
 */
package com.tormelin.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.beandata.user.UserInfoData;
import app.config.AppConfig;
import com.tormelin.common.record.PathRecorder;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.analytics.SaAnalyticsWrapper;
import com.tormelin.commonlib.common.ChannelUtils;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.DebugConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import util.StringUtils;

public class AnalyticsReporter {
    private static String TAG = "AnalyticsSa";

    /**
     * Mirrors BuildInfo.DEBUG, a compile-time constant.
     */
    public static final boolean DEBUG = BuildInfo.DEBUG;

    /**
     * Set to true only at the end of init, after the wrapper call; volatile so a read on another
     * thread sees the write.
     */
    public static volatile boolean initialized;

    /**
     * Only asks the wrapper to ensure its properties; it sends no event itself.
     */
    public static void flush() {
        SaAnalyticsWrapper.getInstance().ensureProperties();
    }

    public static void setUserId(String userId) {
        SaAnalyticsWrapper.getInstance().reportLogin(userId);
    }

    /**
     * Registers sendid as a property, then calls ensureProperties, the same step flush performs.
     */
    public static void setSendId(String sendId) {
        Map<String, String> map = new HashMap<>();
        map.put("sendid", sendId);
        SaAnalyticsWrapper.getInstance().registerProperties(map);
        SaAnalyticsWrapper.getInstance().ensureProperties();
    }

    /**
     * Pushes session id, uid, head image, head frame, nick name, account and landId to the wrapper
     * as user properties; a null userInfo sends nothing.
     */
    public static void reportUserInfo(com.tormelin.beandata.user.UserInfoData userInfo, String sessionId) {
        if (null == userInfo) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put(AppConfig.SESSION_ID_KEY, sessionId);
        hashMap.put(AppConfig.UID_KEY, String.valueOf(userInfo.userId));
        hashMap.put(AppConfig.HEAD_IMG_KEY, userInfo.userHeadImg);
        hashMap.put(AppConfig.HEAD_FRAME_KEY, userInfo.headFrameUrl);
        hashMap.put(AppConfig.NICK_NAME_KEY, userInfo.nickName);
        hashMap.put("account", userInfo.account);

        // landId is read from preferences with DEFAULT_LAND_ID as the default, and any exception
        // during the read also falls back to DEFAULT_LAND_ID, so a value is always sent.
        int landId = 0;
        try {
            landId = PreferenceHelper.getInstance().getInt(ActivityUtils.LAND_ID_KEY, CommonConfig.DEFAULT_LAND_ID);
        } catch (Exception exception) {
            landId = CommonConfig.DEFAULT_LAND_ID;
        }

        hashMap.put("landId", String.valueOf(landId));
        SaAnalyticsWrapper.getInstance().applyUserInfo(hashMap);
    }

    /**
     * 特殊错误，不需要通知，只做普通统计
     * @param errorCode
     * @return
     */
    private static boolean isIgnorableAdError(int errorCode,AdType adType, AdSdkType type) {
        // Rewarded video errors are never ignorable. Otherwise only two pairs qualify: code 3 for
        // one SDK type and 4001 for another. For example, a non-rewarded error 3 from the first
        // type returns true, while the same code from any other type returns false.
        if (adType == AdType.REWARDED_VIDEO) return false;
        boolean admobA = type == AdSdkType.ADMOB && errorCode == 3;
        boolean topon = type == AdSdkType.TOP_ON && errorCode == 4001;
        return admobA || topon;
    }

    @NonNull
    private static String adSdkName(AdSdkType adSdkType) {
        // Three SDK types get fixed labels; any other type uses its enum name() unchanged.
        String adName = "";
        if(adSdkType == AdSdkType.ADMOB){
            adName = "Admob";
        }else if(adSdkType == AdSdkType.TOP_ON){
            adName = "Topon";
        }else if(adSdkType == AdSdkType.MAX){
            adName = "Max";
        }else{
            adName = adSdkType.name();
        }
        return adName;
    }

    /**
     * Builds the base property map (app type, app id, platform, fixed client type 2, version code,
     * language id, channel, merchandise id), adds the user's fields when UserManager has a current
     * user, adds the auto-login session, and initializes the wrapper with it.
     */
    public static void init(Application application) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(AppConfig.APP_TYPE_KEY, String.valueOf(app.config.AppConfig.APP_TYPE));
        hashMap.put(AppConfig.APP_ID_KEY, ResourceUtil.getString(R.string.service_app_id));
        hashMap.put(AppConfig.PLATFORM_ID_KEY, String.valueOf(CommonConfig.PLATFORM_ID));
        hashMap.put(AppConfig.CLIENT_TYPE_KEY, String.valueOf(2));
        hashMap.put(AppConfig.VERSION_KEY, String.valueOf(CommonConfig.VERSION_CODE));
        hashMap.put(AppConfig.LANG_ID_KEY, String.valueOf(ResourceUtil.getInteger(R.integer.langid)));
        hashMap.put(AppConfig.CHANNEL_KEY, ChannelUtils.getChannelName(application));
        hashMap.put(AppConfig.MERCHANDISE_ID_KEY, String.valueOf(ResourceUtil.getInteger(R.integer.merchandise_id)));
        UserInfoData currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            // uid is added only for a positive id, while account, nickName and headImg are added
            // for any current user.
            if (currentUser.userId > 0) {
                hashMap.put("uid", String.valueOf(currentUser.userId));
            }
            hashMap.put("account", currentUser.account);
            hashMap.put("nickName", currentUser.nickName);
            hashMap.put("headImg", currentUser.userHeadImg);
        }
        hashMap.put("sessionId", AppSettings.getInstance().getAutoLoginSession());
        SaAnalyticsWrapper.getInstance().init(application, hashMap);
        // Set after the wrapper call, so an exception thrown from it leaves the flag false.
        initialized = true;
    }

    /**
     * Treats every positioned ad error as critical.
     */
    public static void reportAdErrorAtPosition(AdvertiseError advertiseError, String position) {
        reportAdError(advertiseError, position, true);
    }

    public static void reportAdError(AdvertiseError advertiseError, String position, boolean isCriticalError) {
        // A null error is dropped silently; otherwise its fields are unpacked for the private
        // overload.
        if (advertiseError == null) return;

        int errorCode = advertiseError.errorCode;
        String errorMessage = advertiseError.errorMessage;
        String detailMessage = advertiseError.getDetailMessage();
        String topUnitId = advertiseError.adUnitId;
        AdSdkType sdkType = advertiseError.adSdkType;
        AdType adType = advertiseError.adType;

        reportAdError(errorCode, errorMessage, detailMessage, topUnitId, sdkType, adType, position, isCriticalError);
    }

    /**
     * Always sends under one fixed event name, with code, message, detail, unit id, SDK label and
     * position as properties; only the route differs.
     */
    private static void reportAdError(int errorCode, String errorMessage, String detailMessage, String topUnitId, AdSdkType type, AdType adType, String position, boolean isCriticalError) {
        HashMap<String, Object> sensorsMap = new HashMap<>();
        sensorsMap.put("bizErrorCode", errorCode);
        sensorsMap.put("bizErrorMsg", errorMessage);
        sensorsMap.put("bizMsg", detailMessage);
        sensorsMap.put("bizUnitId", topUnitId);
        sensorsMap.put("bizAdsType", adSdkName(type));
        sensorsMap.put("bizPosition", position);

        // The business-event route, which adds the message and path stack, is taken only when the
        // caller marks the error critical, the code is not 9996 to 9999, and isIgnorableAdError is
        // false. Example: a critical rewarded-video error with code 3 takes the business route,
        // while the same code for a non-rewarded ad from the first SDK type goes to reportEvent.
        if (isCriticalError && errorCode != 9999 && errorCode != 9998
                && errorCode != 9997 && errorCode != 9996 && !isIgnorableAdError(errorCode, adType, type)) {
            AnalyticsReporter.reportBizEvent(
                    "AdMobAdError", errorMessage, "", PathRecorder.getInstance().getPathStack(), "", sensorsMap);
        } else {
            AnalyticsReporter.reportEvent("AdMobAdError", sensorsMap);
        }
    }

    /**
     * Forwards all six fields to the wrapper's app-client business report; the helpers below fill
     * these slots in different ways.
     */
    public static void reportBizEvent(String bizType, String bizMsg, String bizContent, String bizReferer, String inpageOpr, HashMap<String, Object> customBizParamMap) {
        SaAnalyticsWrapper.getInstance().reportAppClientBiz(bizType, bizMsg, bizContent, bizReferer, inpageOpr, customBizParamMap);
    }

    public static void reportClientException(String bizMsg, String bizContent, String bizReferer, String inpageOpr, HashMap<String, Object> customBizParamMap) {
        reportBizEvent("ClientException", bizMsg, bizContent, bizReferer, inpageOpr, customBizParamMap);
    }

    /**
     * Any Throwable from the report chain is swallowed, so reporting an error never throws into
     * the caller.
     */
    public static void reportError(String message) {
        try {
            reportErrorWithJson(message, null);
        } catch (Throwable th) {

        }
    }

    public static void reportErrorWithJson(String message, JSONObject params) {
        reportAppError(message, params, "");
    }

    public static void reportException(Throwable th) {
        reportError(Log.getStackTraceString(th));
    }

    public static void reportExceptionWithType(Throwable th, JSONObject params, String errorType) {
        reportAppError(Log.getStackTraceString(th), params, errorType);
    }

    /**
     * Builds an AppError payload from msg and pathstack, adds subtype only for a non-empty
     * errorType, then copies every key of params; any failure while building or sending is
     * swallowed.
     */
    public static void reportAppError(String bizMsg, JSONObject params, String errorType) {
        try {
            JSONObject event = new JSONObject();

            event.put("msg", bizMsg);
            event.put("pathstack", PathRecorder.getInstance().getPathStack());

            if (!StringUtils.isEmpty(errorType))
                event.put("subtype", errorType);

            if (params != null) {
                // Runs after the fixed fields, so a params key named msg, pathstack or subtype
                // replaces the built value.
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, params.get(key));
                }
            }
            reportEventJson("AppError", event);
        } catch (Throwable th) {

        }

    }

    /**
     * Same shape as reportAppError but without params or subtype, sent as CDNativeCrash; failures
     * are swallowed.
     */
    public static void reportNativeCrash(String msg) {
        try {
            JSONObject event = new JSONObject();
            event.put("msg", msg);
            event.put("pathstack", PathRecorder.getInstance().getPathStack());
            reportEventJson("CDNativeCrash", event);
        } catch (Throwable th) {

        }

    }

    @MainThread
    public static void reportPlayDuration(long id, int topPosition, long duration) {
        reportPlayDurationWithMap(id, topPosition, duration, null);
    }

    @MainThread
    public static void reportPlayDurationWithMap(long id, int topPosition, long duration, HashMap map) {
        // Only durations from 1 to 60000 inclusive are sent: 0 and 60001 are dropped, 60000 goes
        // through.
        if (duration > 0 && duration <= 60000L) {
            SaAnalyticsWrapper.getInstance().reportCDTiming(id, topPosition, duration, map);
        }
    }

    @MainThread
    public static void reportClickPosition(String positionValue) {
        // Null or empty text returns before anything else.
        if (TextUtils.isEmpty(positionValue))
            return;

        if (DebugConfig.getInstance().isDebugMode()) {
            StringBuilder sb = new StringBuilder();
            sb.append("reportClickPosition:");
            sb.append(positionValue);
        }

        // The value must contain position in any letter case; e.g. {"Position":1} passes and
        // {"id":1} is dropped without a report.
        if (!positionValue.toLowerCase().contains("position"))
            return;

        SaAnalyticsWrapper.getInstance().reportClick(positionValue);
    }

    @MainThread
    public static void reportClickPositionId(long positionId) {
        if (DebugConfig.getInstance().isDebugMode()) {
            StringBuilder sb = new StringBuilder();
            sb.append("reportClickPosition:");
            sb.append(positionId);
        }

        // Unlike reportClickPosition there is no filter; every id is sent.
        SaAnalyticsWrapper.getInstance().reportClickPosition(positionId);
    }

    /** Sends an event with the given properties (alias used by the pay code). */
    public static void logEvent(String eventName, Map<String, Object> props) {
        reportEvent(eventName, props);
    }

    public static void trackEvent(String eventName, Map<String, Object> props) {
        reportEvent(eventName, props);
    }

    /** Reports a click on the position id. */
    public static void trackEvent(long positionId) {
        reportClickPositionId(positionId);
    }

    public static void reportClick(long positionId) {
        reportClickPositionId(positionId);
    }

    /** Reports a click given as a track-position JSON string. */
    public static void report(String trackPositionJson) {
        reportClickPosition(trackPositionJson);
    }

    public static void report(String eventName, Map<String, Object> props) {
        reportEvent(eventName, props);
    }

    /** Reports a measured value (time, size) of type type at position id, with extra params. */
    public static void report(long id, int type, long value, Map<String, ?> params) {
        // params is copied into a new HashMap for the wrapper, and null is passed on as null; no
        // range check is applied here.
        SaAnalyticsWrapper.getInstance().reportCDTiming(id, type, value, params == null ? null : new HashMap<>(params));
    }

    /** Reports how long something at position id lasted; unlike play durations, any length. */
    public static void reportDuration(long id, int type, long durationMs) {
        // Non-positive durations are dropped; unlike reportPlayDurationWithMap there is no upper
        // bound.
        if (durationMs > 0) {
            SaAnalyticsWrapper.getInstance().reportCDTiming(id, type, durationMs, null);
        }
    }

    /**
     * Alias of reportDuration, with the same positive-only rule.
     */
    public static void reportTiming(long id, int type, long durationMs) {
        reportDuration(id, type, durationMs);
    }

    /** Reports that the page with this position id was shown. */
    public static void reportPageId(long pageId) {
        reportExposure(pageId, null);
    }

    /** Reports the exposure of a track-position JSON string. */
    public static void reportTrackPosition(String trackPosition) {
        reportExposureJson(trackPosition, null);
    }

    /** Same as report(id, type, value, params): a measured value at position id. */
    public static void reportEvent(long id, int type, long value, Map<String, ?> params) {
        report(id, type, value, params);
    }

    public static void reportEvent(long id, int type, long value) {
        report(id, type, value, null);
    }

    /**
     * Central name-plus-map path; the ad error and typeset reports end here.
     */
    public static void reportEvent(String eventName, Map<String, Object> props) {
        SaAnalyticsWrapper.getInstance().reportEventMap(eventName, props);
    }

    public static void reportEventJson(String eventName, JSONObject props) {
        SaAnalyticsWrapper.getInstance().reportEventJson(eventName, props);
    }

    @MainThread
    public static void reportExposure(long id, ArrayList<String> bizTypeList) {
        if (DebugConfig.getInstance().isDebugMode()) {
            StringBuilder sb = new StringBuilder();
            sb.append("reportExposure:");
            sb.append(id);
            sb.append("->");
            sb.append(bizTypeList);
        }
        SaAnalyticsWrapper.getInstance().reportExposurePosition(id, bizTypeList);
    }

    /**
     * 上报曝光事件
     *
     * @param trackPositionJsonStr Json格式的position
     * @param bizTypeList          曝光的页面ID
     */
    /** Reports an exposure under a track position given as text (e.g. an action's TrackPosition). */
    @MainThread
    public static void reportExposureByTrackPosition(String trackPosition, ArrayList<String> bizTypeList) {
        reportExposureJson(trackPosition, bizTypeList);
    }

    @MainThread
    public static void reportExposureJson(String trackPositionJsonStr, ArrayList<String> bizTypeList) {
        if (DebugConfig.getInstance().isDebugMode()) {
            StringBuilder sb = new StringBuilder();
            sb.append("reportExposure:");
            sb.append(trackPositionJsonStr);
            sb.append("->");
            sb.append(bizTypeList);
        }
        SaAnalyticsWrapper.getInstance().reportExposureJson(trackPositionJsonStr, bizTypeList);
    }

    public static void reportLangResourceError(Throwable throwable, String content) {
        reportLangResourceErrorWithArgs(throwable, content, "");
    }

    /**
     * The stack trace becomes bizMsg, content becomes bizContent, and args fills the bizReferer
     * slot; no custom params are sent.
     */
    public static void reportLangResourceErrorWithArgs(Throwable throwable, String content, String args) {
        reportBizEvent("LangResourceError", Log.getStackTraceString(throwable), content, args, "", null);
    }

    public static void reportTypesetException(Throwable throwable) {
        reportTypesetExceptionWithParams(throwable, null);
    }

    public static void reportTypesetExceptionWithParams(Throwable throwable, HashMap<String, Object> hashMap) {
        DebugConfig.getInstance().isDebugMode();

        // A null map is replaced with a new one; a map passed in is changed in place and gains an
        // exception key, which overwrites any existing one.
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        hashMap.put("exception", Log.getStackTraceString(throwable));
        reportEvent("TypesetError", hashMap);
    }

    /**
     * Sent under the same TypesetError name as the exception variant, but with message and content
     * keys instead of exception.
     */
    public static void reportTypesetError(String message, String content) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("message", message);
        map.put("content", content);
        reportEvent("TypesetError", map);
    }

    /**
     * Only triggers the wrapper's launch report.
     */
    public static void reportFlush() {
        SaAnalyticsWrapper.getInstance().reportLaunch();
    }

    /**
     * 上报请求网络时发生的错误
     *
     * @param url         请求url
     * @param code        错误类型
     * @param msg         错误信息
     * @param actionId    请求id
     * @param errorThread 发生的异常
     */
    public static void reportNetworkError(String url, int code, String msg, String actionId, Throwable errorThread) {
        // msg becomes bizMsg, the throwable's stack trace becomes bizContent and the current path
        // stack fills bizReferer; url, code and actionId go in the custom map.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bizUrl", url);
        map.put("bizErrorCode", code);
        map.put("bizActionId", actionId);
        reportBizEvent("NetworkError", msg, Log.getStackTraceString(errorThread), PathRecorder.getInstance().getPathStack(), "", map);
    }

}
