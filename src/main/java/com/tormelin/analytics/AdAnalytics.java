/*
 * Builds ad analytics events (position exposure, position click, show, watch success and revenue)
 * and hands them to AnalyticsReporter. Each reporting method first reads page info from the
 * Context on the calling thread. It then switches to a background thread, takes a pooled
 * JSONObject, fills in page info and ad fields through putAdFields, adds event-specific fields and
 * sensors data, reports the object under a name from AdEventNames and releases it back to the
 * pool. A null Context drops the event before any background work starts. The shorter reportAdShow
 * and reportAdRevenue overloads pass null or zero defaults down to the detailed variants.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.app.AdConverter;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.tracking.TrackingUtils;
import app.parse.NumberParser;
import util.StringUtils;

import java.util.Map;

public class AdAnalytics {

    /**
     * These are parameter names read from a parsed NdAction. The position id arrives as a string,
     * and reportAdExposureFromAction turns it into an int.
     */
    public static final String ADPOSITION_ID_KEY = "adpositionid";//广告位Id
    public static final String SENSORS_DATA_KEY = "sensorsdata";//埋点数据
    public static final String INTERSTITIAL_AD_POSITION_KEY = "interstitialadposition";//插屏广告位

    /**
     * 把广告字段加进json
     */
    static void putAdFields(JSONObject jsonObj, AdvertiseInfo info, int adLocationId) {
        // Every position-level caller in this class passes null info, so those events carry only
        // ad_position_id from here.
        putAdProperties(jsonObj, info, adLocationId);
    }

    public static void putType(JSONObject jsonObj, Object typeValue) {
        // A null json is ignored. Otherwise any existing "type" value is replaced.
        if (jsonObj == null) {
            return;
        }
        jsonObj.put("type", typeValue);
    }

    /**
     * 把广告的基本字段逐一加进json
     */
    private static void putAdProperties(JSONObject jsonObj, AdvertiseInfo info, int adLocationId) {
        if (jsonObj == null) {
            return;
        }
        // Written even when info is null, so position-only events still identify the slot.
        jsonObj.put("ad_position_id", adLocationId);
        if (info != null) {
            jsonObj.put("ad_platform", platformName(info.adSdkType));
            jsonObj.put("ad_type", adTypeCode(info.adType));
            jsonObj.put("ad_source", info.adSource);
            jsonObj.put("ad_id", info.adUnitId);
            Map<String, Object> infoMap = info.extraInfo;
            if (infoMap != null) {
                // Merged after the fixed fields, so an extraInfo key such as "ad_id" replaces the
                // value written just above.
                jsonObj.putAll(infoMap);
            }
        }
    }

    /**
     * The type must be non-null, because a switch on a null enum throws NullPointerException.
     * Types without a case return their constant name, so NONE gives "NONE".
     */
    public static String platformName(AdSdkType type) {

        switch (type) {
            case TOP_ON:
                return "TopOn";
            case ADMOB:
                return "AdMob";
            case MAX:
                return "Max";
            default:
                return type.name();
        }
    }

    public static int adTypeCode(AdType type) {
        return AdConverter.getAdTypeCode(type);
    }

    /**
     * Both preload hooks have empty bodies, so calling them records nothing.
     */
    public static void reportAdPreload(Context context, AdvertiseInfo info, int adLocationId) {
        // 空实现
    }

    public static void reportAdActivityPreload(Activity activity, AdvertiseInfo info, int adLocationId) {
        // 空实现
    }

    public static void reportAdPositionClick(Context context, final int adLocationId, final NdActionParser.NdAction ndAction) {
        if (context == null) {
            return;
        }
        // Captured before the thread switch, so the runnable uses only this pair and never touches
        // the Context.
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                String sensorsData = null;
                try {
                    // If ndAction is null, sensorsData stays null. An exception while reading the
                    // parameter is logged, and the event is still sent without the extra data.
                    String encodedSensorsData = ndAction == null ? null : ndAction.getParameter(AdAnalytics.SENSORS_DATA_KEY);
                    if (encodedSensorsData != null) {
                        sensorsData = Uri.decode(encodedSensorsData);//记得解码
                    }
                } catch (Exception e) {
                    LogHelper.logException(e);
                }

                // The object is released to the pool right after reportEvent returns. It must not
                // be used after release.
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, null, adLocationId);
                // Sensors data is merged after the ad fields, so it is applied last.
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                AnalyticsReporter.reportEvent(AdEventNames.CLICK_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void reportAdPositionExposure(Context context, final int adLocationId) {
        if (context == null) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, null, adLocationId);
                AnalyticsReporter.reportEvent(AdEventNames.EXPOSURE_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void reportAdExposureFromAction(Context context, final String action) {
        if (context == null) {
            return;
        }
        // A null or empty action returns before any background work is scheduled.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                NdActionParser.NdAction ndAction = NdActionParser.NdAction.parse(action);
                if (ndAction == null) {
                    return;
                }

                String actionCode = ndAction.getActionName();
                // Only "requestadvertise" actions count as an exposure. Any other action, or one
                // that fails to parse, is dropped without logging.
                if (!"requestadvertise".equals(actionCode)) {
                    return;
                }

                String adLocationIdString = ndAction.getParameter(AdAnalytics.ADPOSITION_ID_KEY);

                String sensorsData = null;
                try {
                    String encodedSensorsData = ndAction.getParameter(AdAnalytics.SENSORS_DATA_KEY);
                    if (encodedSensorsData != null) {
                        sensorsData = Uri.decode(encodedSensorsData);//记得解码
                    }
                } catch (Exception e) {
                    LogHelper.logException(e);
                }

                // "12" gives 12. A non-numeric string such as "abc" fails isNumeric and leaves 0.
                // If parseInt still throws, for example on a value beyond int range, the exception
                // is logged and the id stays 0.
                int adLocationId = 0;
                if (NumberParser.isNumeric(adLocationIdString)) {
                    try {
                        adLocationId = Integer.parseInt(adLocationIdString);
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                }

                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, null, adLocationId);
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                AnalyticsReporter.reportEvent(AdEventNames.EXPOSURE_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void reportAdExposureFromView(View view, final String action) {
        // If no Activity is resolved for the view, the null-context check in
        // reportAdExposureFromAction drops the event.
        reportAdExposureFromAction(ActivityResolver.getActivity(view), action);
    }

    /** A show of the ad position when no loaded ad is known. */
    public static void reportAdShow(Context context, int adLocationId) {
        // Passing null info means only ad_position_id is written from putAdFields.
        reportAdShow(context, null, adLocationId);
    }

    public static void reportAdShow(Context context, AdvertiseInfo info, int adLocationId) {
        // A requestTime of 0 leaves the requestTime key out of the event (see the check in
        // reportAdShowDetailed).
        reportAdShowWithLoadTime(context, info, adLocationId, 0);
    }

    public static void reportAdShowWithLoadTime(Context context, AdvertiseInfo info, int adLocationId, long requestTime) {
        reportAdShowDetailed(context, info, adLocationId, null, requestTime);
    }

    public static void reportAdShowDetailed(Context context, final AdvertiseInfo info, final int adLocationId, final String sensorsData, final long requestTime) {
        if (context == null) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, info, adLocationId);
                // Only positive values are written. For example, 350 adds "requestTime":350, while
                // 0 or -1 adds nothing.
                if (requestTime > 0) {
                    jsonObject.put("requestTime", requestTime);
                }
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                AnalyticsReporter.reportEvent(AdEventNames.SHOW_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    /**
     * Info may be null here, because putAdFields checks it. The event then carries only the
     * position id, page info and sensors data.
     */
    public static void reportAdWatchSuccess(Context context, final AdvertiseInfo info, final int adLocationId, final String sensorsData) {
        if (context == null) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, info, adLocationId);
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                AnalyticsReporter.reportEvent(AdEventNames.WATCH_SUCCESS_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void reportAdRevenue(Context context, final AdvertiseInfo info, final int adLocationId) {
        // No sensors data is merged for this overload.
        reportAdRevenueDetailed(context, info, adLocationId, null);
    }

    public static void reportAdRevenueDetailed(Context context, final AdvertiseInfo info, final int adLocationId, final String sensorsData) {
        if (context == null) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                AdAnalytics.putAdFields(jsonObject, info, adLocationId);
                // Unlike the show and watch paths, info must be non-null here, because revenueInfo
                // is read from it directly.
                Map<String, Object> info1 = info.revenueInfo;
                if (info1 != null) {
                    Object revenueCategory = info1.get("precisionType");
                    Object currencyCode = info1.get("currencyCode");

                    // Maps valueMicrosSa to ad_revenue, currencyCode to ad_currency_code and
                    // precisionType to ad_revenue_category. The category goes through
                    // String.valueOf, so a missing precisionType becomes the text "null" rather
                    // than an absent key.
                    jsonObject.put("ad_revenue", info1.get("valueMicrosSa"));
                    jsonObject.put("ad_currency_code", currencyCode);
                    jsonObject.put("ad_revenue_category", String.valueOf(revenueCategory));
                }
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                AnalyticsReporter.reportEvent(AdEventNames.REVENUE_EVENT, jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    /**
     * Event names passed to AnalyticsReporter.reportEvent. Exposure is shared by
     * reportAdPositionExposure and reportAdExposureFromAction.
     */
    public interface AdEventNames {
        String EXPOSURE_EVENT = "ADPositionExposure";
        String CLICK_EVENT = "ADPositionClick";
        String SHOW_EVENT = "ADShow";
        String WATCH_SUCCESS_EVENT = "ADWatchSuccess";
        String REVENUE_EVENT = "ADRevenueAction";
    }

}
