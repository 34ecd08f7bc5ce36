/*
 * Records element exposures and clicks, operation-position exposures and clicks, recharge
 * exposures, push clicks and ad pay reports. Exposures can be gated by isViewMostlyVisible, which
 * needs more than 66% of a view's area on screen and uses the shared scratch visibleRect. Event
 * JSON is filled on a background thread, through ThreadHelper or CommonExecutors.EXECUTOR, with
 * chapter ids, sensors data and extras. It is then sent through AnalyticsReporter.reportEvent or
 * TrackingUtils.trackEvent and released to the JSONObject pool. Operation-position and recharge
 * events create their JSON on the calling thread and fill it on the executor.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.commonlib.CommonExecutors;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.tracking.TrackingExtra;
import com.tormelin.tracking.TrackingUtils;
import util.StringUtils;

import java.util.Map;

public class ElementAnalytics {

    public static final int VISIBLE_AREA_PERCENT = 66;//可见面积比例，判定元素的曝光

    /**
     * Scratch Rect overwritten by every isViewMostlyVisible call and shared by all callers. Its
     * contents are valid only until the next call.
     */
    static Rect visibleRect = new Rect();

    //region PublicApi

    public static void putBookAndChapterIds(JSONObject jsonObj, String bookId, String chapterId) {
        if (jsonObj == null) {
            return;
        }
        // Null or empty ids are skipped, so no key with an empty value is written.
        if (!StringUtils.isEmpty(bookId)) {
            jsonObj.put("book_id", bookId);
        }
        if (!StringUtils.isEmpty(chapterId)) {
            jsonObj.put("chapter_id", chapterId);
        }
    }

    public static void putChapterSensorsData(BookChapterInfo chapter, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (chapter == null) {
            return;
        }
        String bookId = chapter.bookId;
        String chapterId = chapter.getChapterId();
        // The chapter's sensors data goes in first. The ids are put afterwards, so a non-empty
        // bookId or chapterId replaces any book_id or chapter_id that the appended data carried.
        TrackingUtils.appendExtraData(jsonObject, TrackingExtra.TrackingExtraBuilder.create().setSensorsData(chapter.getSensorsData()).build());
        putBookAndChapterIds(jsonObject, bookId, chapterId);
    }

    public static boolean isViewMostlyVisible(View view) {
        if (view == null) {
            return false;
        }
        // Views that are invisible or gone never count as exposed.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A false result means no part of the view is on screen. Otherwise the visible area must
        // exceed 66% of the full area. For a 200x100 view, a visible 200x70 gives 1,400,000 >
        // 1,320,000 and returns true, while 200x60 gives 1,200,000 and returns false.
        if (!view.getLocalVisibleRect(visibleRect)) {
            return false;
        }
        //rectHeight = rectWidth = 0时，满足前两条件，不满足第三条件，返回false
        return visibleRect.width() * visibleRect.height() * 100 > view.getWidth() * view.getHeight() * VISIBLE_AREA_PERCENT;
    }

    private static void reportAdPayInfo(AdvertiseInfo advertiseInfo, Map<String, Object> msg, int adPostion) {
        if (advertiseInfo == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        // Reached only when both the ad and the message map are present. The message is forwarded
        // unchanged to the AdImpressionReporter singleton.
        AdImpressionReporter.INSTANCE.reportImpression(advertiseInfo, msg, adPostion);
    }
    //endregion PublicApi

    /**
     * 记录元素埋点
     */
    @SafeVarargs
    public static void trackElementEvent(Context context, final String elementId, final String sensorsData, final BookChapterInfo chapter, final TrackingExtra extraData, final boolean isExposure, final Pair<String, ?>... extraPairs) {
        if (context == null) {
            return;
        }
        // A null or empty element id drops the event before page info is read.
        if (StringUtils.isEmpty(elementId)) {
            return;
        }
        final Pair<String, String> pageInfo = TrackingUtils.getPageInfoFromContext(context);

        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Fields are added in this order: element id, chapter data, extraData, page info,
                // sensors data, extra pairs. Each step is written after the ones before it.
                JSONObject jsonObject = TrackingUtils.createElementJson(elementId);
                putChapterSensorsData(chapter, jsonObject);
                if (extraData != null) {
                    TrackingUtils.appendExtraData(jsonObject, extraData);
                }
                TrackingUtils.putPageInfoFromPair(jsonObject, pageInfo);
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                if (extraPairs != null) {
                    TrackingUtils.putAllPairs(jsonObject, extraPairs);
                }
                // The same JSON shape is used for both kinds of event. Only the event name depends
                // on isExposure.
                AnalyticsReporter.reportEvent(isExposure ? "element_expose" : "element_click", jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }


    public static void trackViewElement(View view, final String elementId, final String sensorData, boolean isExposure, BookChapterInfo chapter, TrackingExtra extraData) {
        if (view == null) {
            return;
        }
        if (StringUtils.isEmpty(elementId)) {
            return;
        }

        // Only exposures are gated by visibility. Clicks are reported whether or not the view is
        // on screen.
        if (isExposure && !isViewMostlyVisible(view)) {
            return;
        }

        // No extra pairs are passed, so the varargs parameter arrives as an empty array rather
        // than null.
        trackElementEvent(view.getContext(), elementId, sensorData, chapter, extraData, isExposure);
    }

    public static void trackViewElementNoChapter(View view, final String elementId, final String sensorData, boolean isExposure, TrackingExtra extraData) {
        ElementAnalytics.trackViewElement(view, elementId, sensorData, isExposure, null, extraData);
    }

    public static void trackOperationPosition(Activity activity, final BookChapterInfo chapter, final int leftTime, final String elementContent, final String sensorsData, final String elementId, final boolean isExposure) {
        if (activity == null) {
            return;
        }
        // Page JSON is built from the activity on the calling thread, then the same object is
        // filled and sent on the executor.
        final JSONObject jsonObject = TrackingUtils.createPageJson(activity);
        CommonExecutors.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TrackingUtils.putElementId(jsonObject, elementId);
                // element_content is added only for clicks with non-empty content. Exposures never
                // carry it.
                if (!isExposure && !StringUtils.isEmpty(elementContent)) {
                    jsonObject.put("element_content", elementContent);
                }
                TrackingUtils.parseJsonInto(sensorsData, jsonObject);
                ElementAnalytics.putChapterSensorsData(chapter, jsonObject);
                // countdown is written only for a positive leftTime. For example, 30 adds
                // "countdown":30, while 0 adds nothing.
                if (leftTime > 0) {
                    jsonObject.put("countdown", leftTime);
                }
                TrackingUtils.trackEvent(isExposure ? "operationPositionExposure" : "operationPositionClick", jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void trackOperationPositionView(View view, BookChapterInfo chapter, int leftTime, String elementContent, String sensorsData, String elementId, boolean isExposure) {
        // With checkArea false, exposures here are never gated by visibility.
        trackOperationPositionViewChecked(view, chapter, leftTime, elementContent, sensorsData, elementId, isExposure, false);
    }

    public static void trackOperationPositionViewChecked(View view, BookChapterInfo chapter, int leftTime, String elementContent, String sensorsData, String elementId, boolean isExposure, boolean checkArea) {
        // The visibility gate applies only when both isExposure and checkArea are true.
        if (isExposure && checkArea && !isViewMostlyVisible(view)) {
            return;
        }
        // If no Activity is resolved, trackOperationPosition returns without reporting.
        Activity activity = ActivityResolver.getActivity(view);
        trackOperationPosition(activity, chapter, leftTime, elementContent, sensorsData, elementId, isExposure);
    }

    public static void trackAdPay(AdvertiseInfo advertiseInfo, Map<String, Object> msg, int adPosition, String sensorsData) {
        // advertiseInfo must be non-null, because its adUnitId is read directly. The pay report is
        // sent before reportAdPayInfo, which skips the impression report when msg is null.
        AdAppTracker.reportPay(advertiseInfo.adUnitId, msg, adPosition, sensorsData);
        reportAdPayInfo(advertiseInfo, msg, adPosition);
    }

    public static void reportPushClick(String pushTitle, String contentName, String sensorsData) {
        trackPushClick(pushTitle, contentName, sensorsData);
    }

    /**
     * Needs no Context, so no page info is attached. An empty title or content name leaves its key
     * out.
     */
    public static void trackPushClick(final String pushTitle, final String contentName, final String sensorsData) {
        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = ObjectPoolCenter.getInstance(JSONObject.class).create();

                if (!StringUtils.isEmpty(pushTitle)) {
                    jsonObj.put("push_title", pushTitle);
                }

                if (!StringUtils.isEmpty(contentName)) {
                    jsonObj.put("content_name", contentName);
                }

                TrackingUtils.parseJsonInto(sensorsData, jsonObj);
                AnalyticsReporter.reportEvent("pushClick", jsonObj);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObj);
            }
        });
    }

    public static void trackRechargeExposureView(View view, int leftTime, String rechargeSensorsData, String elementId) {
        // Passes no chapter, so putChapterSensorsData adds nothing and only the recharge sensors
        // data and countdown follow the element id.
        trackRechargeExposure(view, null, leftTime, rechargeSensorsData, elementId);
    }

    public static void trackRechargeExposure(View view, final BookChapterInfo chapter, final int leftTime, final String rechargeSensorsData, final String elementId) {
        // View JSON is created on the calling thread, then filled and sent on the executor.
        final JSONObject jsonObject = TrackingUtils.createViewJson(view);
        CommonExecutors.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TrackingUtils.putElementId(jsonObject, elementId);
                ElementAnalytics.putChapterSensorsData(chapter, jsonObject);
                TrackingUtils.parseJsonInto(rechargeSensorsData, jsonObject);
                if (leftTime > 0) {
                    jsonObject.put("countdown", leftTime);
                }
                TrackingUtils.trackEvent("rechargeExposure", jsonObject);
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        });
    }

    public static void trackRechargeExposureChecked(View view, BookChapterInfo chapter, int leftTime, String rechargeSensorsData, String elementId, boolean checkArea) {
        if (view == null) {
            return;
        }
        // With checkArea true, the recharge exposure is sent only if more than 66% of the view is
        // visible.
        if (checkArea && !isViewMostlyVisible(view)) {
            return;
        }
        trackRechargeExposure(view, chapter, leftTime, rechargeSensorsData, elementId);
    }
}
