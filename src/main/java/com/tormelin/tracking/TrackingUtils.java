/*
 * Builds fastjson JSONObject payloads for analytics events and hands them to AnalyticsReporter.
 * Helpers add the element id and name (the name comes from AnalyticsSource.elementNames), the page
 * id and name (taken from an Activity or its current PageTrackable fragment), fields from a
 * TrackingExtra, and recharge or order-failure fields merged into a JSON string from the caller.
 * Objects come from ObjectPoolCenter's JSONObject pool and are cleared right after create. Methods
 * that only use an object internally release it back to the pool, while the create*Json methods
 * hand it to the caller. The visibility checks share one static Rect that each call overwrites.
 */
package com.tormelin.tracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.ActivityResolver;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.frameutil.ResUtil;
import util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingUtils {
    public static final String COUNTDOWN = "countdown";
    public static final String START_TYPE = "start_type";
    public static final String TYPE = "type";
    public static final String CLICK_CONTENT = "click_content";
    public static final String APP_MODULE = "app_module";
    public static final String ZFFS = "zffs";
    public static final String SDK = "sdk";
    public static final String DEEPLINK = "deeplink";

    public interface OrderKeys {
        String CODE = "code";
        String MSG = "msg";
        String PAY_SOURCE = "pay_source";
        String PAY_ID = "pay_id";
        String ZFFS = "zffs";
        String CURRENT_COIN = "current_coin";
        String CURRENT_GIFT = "current_gift";
        String ORDER_ID = "order_id";
        String STEP = "step";
        String FAILURE_REASON = "failure_reason";
        String ORDER_FAIL = "orderFail";
        String ORDER_SUCCESS = "orderSuccess";
        String IS_SUCCESS = "is_success";
        String ORDER_CREATE_ACTION = "orderCreateAction";
        String ERROR_PARAMETER = "error_parameter";
        String UUID = "uuid";
        String CD_NET_STATUS = "cd_net_status";
        String CD_NET_WAP_STATUS = "cd_net_wap_status";
        String CD_NET_WIFI_STATUS = "cd_net_wifi_status";
        String REQUEST_CONTENT = "request_content";
        String SEARCH_GOOGLE_PRODUCT_CONTENT = "search_google_product_content";
        String ORDER_PAY_PROCESS = "orderPayProcess";
        String PAY_TYPE = "pay_type";
        String JUMP_URL = "jump_url";
        String ITEM_ID = "item_id";
    }

    /**
     * Returned by getPageInfo when no Activity can be resolved: an empty page id, with the app
     * name as page name, read once when the class loads.
     */
    private static final Pair<String, String> DEFAULT_PAGE_INFO = new Pair<>("", ResUtil.getString(R.string.app_name));
    /**
     * Percentage of a view's area that must be visible, strictly exceeded, for isViewShown to
     * count the view as shown.
     */
    public static final int DEFAULT_SHOW_RATE = 66;
    public static final String PAGE_ID = "page_id";
    public static final String PAGE_NAME = "page_name";
    public static final String TRACK_POSITION_TAG = "TrackPositionHelper2";
    public static final String ELEMENT_POSITION = "element_position";
    public static final String LIST_SORT = "list_sort";
    public static final String ELEMENT_CONTENT = "element_content";
    public static final String BOOK_ID = "book_id";
    public static final String NDACTION = "ndaction";
    public static final String DATA = "data";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String READ_CHAPTER_SORT = "read_chapter_sort";
    public static final String VALUES = "values";
    public static final String PAGE_TURNING = "page_turning";
    public static final String FONT_SIZE = "font_size";
    public static final String ELEMENT_ID = "element_id";
    public static final String ELEMENT_NAME = "element_name";
    private static final Map<Class<? extends Activity>, Pair<String, String>> PAGE_INFO_CACHE = new HashMap<>();

    /**
     * Format string; passing a book id to String.format yields a one-field JSON object holding
     * that id as a string value.
     */
    public static final String BOOK_ID_JSON_TEMPLATE = "{\"book_id\":\"%s\"}";
    public static final String START_READING_CHAPTER = "startReadingChapter";
    public static final String READER_EXPOSURE = "readerExposure";
    public static final String END_READING_CHAPTER = "endReadingChapter";
    public static final String READING_DURATION = "reading_duration";
    public static final String IS_BOOKSHELF = "is_bookshelf";
    public static final String H5_ELEMENT_DATA = "h5elementdata";
    public static final String CURRENT_BOOK_ID = "current_book_id";
    public static final String REQUEST_TIME = "requestTime";
    public static final String ELEMENT_TYPE = "element_type";

    public static void appendExtra(JSONObject json, TrackingExtra extra) {
        appendExtraData(json, extra);
    }

    /** Puts the element id of the source of the event. */
    public static void appendSource(JSONObject json, String source) {
        // Does nothing for a null json or an empty source; the element name is whatever
        // elementNames maps the source to, or null if it has no entry.
        if (json != null && !TextUtils.isEmpty(source)) {
            json.put(ELEMENT_ID, source);
            json.put(ELEMENT_NAME, AnalyticsSource.elementNames.get(source));
        }
    }

    /**
     * Copies each non-empty TrackingExtra field onto json under its tracking key. Later puts
     * overwrite earlier ones, so type, element_type, click_content, book_id, chapter_id and values
     * win over same-named keys merged from the two JSON parameter strings.
     */
    public static void appendExtraData(JSONObject json, TrackingExtra extra) {
        if (json == null || extra == null) {
            return;
        }
        // A current book id of "0" is treated like a missing id and left out.
        if (!TextUtils.isEmpty(extra.currentBookId) && !"0".equals(extra.currentBookId)) {
            json.put(CURRENT_BOOK_ID, extra.currentBookId);
        }
        // Parses elementParameter as a JSON object and merges all of its keys in; invalid JSON
        // throws and is ignored, and after a successful merge the parsed object goes back to the
        // pool.
        if (!TextUtils.isEmpty(extra.elementParameter)) {
            try {
                JSONObject element_parameter = JSON.parseObject(extra.elementParameter);
                json.putAll(element_parameter);
                ObjectPoolCenter.getInstance(JSONObject.class).release(element_parameter);
            } catch (Throwable e) {
                // 无效的json直接忽略
            }
        }
        // Merged after elementParameter, so on a shared key the value from extraParameter replaces
        // the earlier one.
        if (!TextUtils.isEmpty(extra.extraParameter)) {
            try {
                JSONObject element_parameter = JSON.parseObject(extra.extraParameter);
                json.putAll(element_parameter);
                ObjectPoolCenter.getInstance(JSONObject.class).release(element_parameter);
            } catch (Throwable e) {
                // 无效的json直接忽略
            }
        }
        if (!TextUtils.isEmpty(extra.type)) {
            json.put(TYPE, extra.type);
        }
        // element_type is written only when it is set to something other than ELEMENT_TYPE_NONE.
        if (extra.elementType != TrackingExtra.ELEMENT_TYPE_NONE) {
            json.put(ELEMENT_TYPE, extra.elementType);
        }
        if (!TextUtils.isEmpty(extra.clickContent)) {
            json.put(CLICK_CONTENT, extra.clickContent);
        }
        if (!TextUtils.isEmpty(extra.bookId)) {
            json.put(BOOK_ID, extra.bookId);
        }
        if (!TextUtils.isEmpty(extra.chapterId)) {
            json.put(CHAPTER_ID, extra.chapterId);
        }
        // values is stored as the collection itself, and only when it has at least one entry.
        if (extra.values != null && extra.values.size() > 0) {
            json.put(VALUES, extra.values);
        }
    }

    public static void putElementId(JSONObject json, String elementId) {
        // Same as putElementInfo with an empty position, so only the element id and name are
        // written.
        putElementInfo(json, elementId, "");
    }

    public static void putElementInfo(JSONObject json, String elementId, String position) {
        if (json == null) {
            return;
        }
        // An empty id or position leaves its keys untouched rather than clearing them.
        if (!StringUtils.isEmpty(elementId)) {
            json.put(ELEMENT_ID, elementId);
            json.put(ELEMENT_NAME, AnalyticsSource.elementNames.get(elementId));
        }
        if (!StringUtils.isEmpty(position)) {
            json.put(ELEMENT_POSITION, position);
        }
    }

    public static void putPageInfo(JSONObject json, Activity activity) {
        // json must not be null here; the page pair is looked up again on each call through
        // getPageInfoFromContext.
        Pair<String, String> page = getPageInfoFromContext(activity);
        json.put(PAGE_ID, page.first);
        json.put(PAGE_NAME, page.second);
    }

    public static void putPageInfoFromPair(JSONObject json, Pair<String, String> page) {
        if (json == null) {
            return;
        }
        if (page == null) {
            return;
        }
        json.put(PAGE_ID, page.first);
        json.put(PAGE_NAME, page.second);
    }


    public static void putPageInfoFromView(JSONObject json, View view) {
        Activity activity = ActivityResolver.getActivityFromView(view);
        // Writes nothing when the view cannot be traced to an Activity.
        if (activity == null) {
            return;
        }
        putPageInfo(json, activity);
    }

    @SafeVarargs
    public static void putAllPairs(JSONObject json, Pair<String, ?>... pairs) {
        // Null pairs and pairs with an empty key are skipped; a null value is passed to put
        // unchanged. json must be non-null as soon as any pair gets written.
        if (pairs != null) {
            for (Pair<String, ?> pair : pairs) {
                if (pair == null)
                    continue;
                String key = pair.first;
                if (StringUtils.isEmpty(key))
                    continue;
                json.put(key, pair.second);
            }
        }
    }

    /**
     * Scratch rectangle shared by isGlobalVisible and isViewShownAtRate; each call overwrites it,
     * so its contents only hold right after the call that filled it.
     */
    static Rect visibleRect = new Rect();

    /**
     * True when any part of the view is visible on screen, as View.getGlobalVisibleRect reports;
     * no area threshold applies here.
     */
    public static boolean isGlobalVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getGlobalVisibleRect(visibleRect);
    }

    public static void parseJsonInto(String data, Map<String, Object> targetMap) {
        // Merges the parsed object's entries into targetMap. Parse errors are logged and add
        // nothing, and the finally block hands the parsed object, if any, back to the pool.
        if (!StringUtils.isEmpty(data)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(data);
                targetMap.putAll(jsonObject);
            } catch (Throwable th) {
                LogHelper.logException(th);
            } finally {
                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        }
    }

    public static final JSONObject createElementJson(@NonNull String buttonId) {
        // Same as the two-argument form with no position.
        return createElementJson(buttonId, null);
    }

    /**
     * @param elementPosition 元素位置，对于同类型的多个控件
     */
    public static final JSONObject createElementJson(@NonNull String buttonId, @Nullable String elementPosition) {
        // clear() makes an object taken from the pool start empty; the caller owns the returned
        // object.
        JSONObject result = ObjectPoolCenter.getInstance(JSONObject.class).create();
        result.clear();
        if (!StringUtils.isEmpty(buttonId)) {
            result.put(ELEMENT_ID, buttonId);
            result.put(ELEMENT_NAME, AnalyticsSource.elementNames.get(buttonId));
        }
        if (!StringUtils.isEmpty(elementPosition)) {
            result.put(ELEMENT_POSITION, elementPosition);
        }
        return result;
    }

    public static JSONObject createPageJson(Activity pageContext) {
        // Returns a pooled object holding only page_id and page_name for the given Activity.
        JSONObject result = ObjectPoolCenter.getInstance(JSONObject.class).create();
        result.clear();
        putPageInfo(result, pageContext);
        return result;
    }

    public static JSONObject createViewJson(View view) {
        // Returns an empty pooled object when the view has no Activity.
        JSONObject result = ObjectPoolCenter.getInstance(JSONObject.class).create();
        result.clear();
        putPageInfoFromView(result, view);
        return result;
    }

    /**
     * 没有缓存
     * 每次都会去找页面实例
     */
    public static Pair<String, String> getPageInfo(@NonNull Activity from) {
        // from is first normalised through ActivityResolver.getActivity. For a BaseActivity that
        // supports fragments, its current fragment is used if that fragment is PageTrackable;
        // failing that, the Activity itself is used if it is PageTrackable. For example, an
        // Activity titled "Shelf" that is not PageTrackable yields ("", "Shelf").
        from = ActivityResolver.getActivity(from);
        com.tormelin.analytics.saanalytics.PageTrackable fragment = null;
        if (from instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) from;
            if (baseActivity.supportFragment()) {
                try {
                    Object current = baseActivity.getCurrentFragment();
                    if (current instanceof com.tormelin.analytics.saanalytics.PageTrackable) {
                        fragment = (com.tormelin.analytics.saanalytics.PageTrackable) current;
                    }
                } catch (Throwable e) {
                    LogHelper.logException(e);
                }
            }
        }
        if (fragment == null && from instanceof com.tormelin.analytics.saanalytics.PageTrackable) {
            fragment = (com.tormelin.analytics.saanalytics.PageTrackable) from;
        }
        // instanceof is false for null, so nothing above dereferences a null from; a null Activity
        // falls back to the app-name default.
        if (from == null) {
            return DEFAULT_PAGE_INFO;
        }
        // Without a PageTrackable the page id is empty and the name is the Activity's title.
        String pageId = fragment == null ? "" : fragment.getPageId();
        CharSequence pageName = fragment == null ? from.getTitle() : fragment.getTitle();
        return new Pair<>(pageId, pageName.toString());
    }

    /**
     * 没有缓存
     * 每次都会去找页面实例
     */
    public static Pair<String, String> getPageInfoFromContext(@Nullable Context context) {
        // Resolves an Activity from the context, then runs the same uncached lookup as
        // getPageInfo.
        return getPageInfo(ActivityResolver.getActivity(context));
    }

    // region  判断view是否暴露
    public static boolean isViewShown(View v) {
        // Checks the visible area against the default threshold.
        return isViewShownWithArea(v, true);
    }

    private static boolean isAreaShown(View view, Rect rect, int rate) {
        if (view == null) {
            return false;
        }
        if (rect == null) {
            return false;
        }
        // Compares visible and total area in whole numbers, without division: the view counts as
        // shown when visible*100 > total*rate. A 100x200 view (20000) with a 100x140 visible rect
        // (14000) at rate 66 gives 1400000 > 1320000, so true; a 100x130 rect gives 1300000, so
        // false.
        final int totalArea = view.getWidth() * view.getHeight();
        final int visibleArea = rect.width() * rect.height();
        return visibleArea * 100 > totalArea * rate;
    }

    public static boolean isViewShownWithArea(View v, boolean checkVisibleArea) {
        return isViewShownAtRate(v, checkVisibleArea, DEFAULT_SHOW_RATE);
    }

    public static boolean isViewShownAtRate(View v, boolean checkVisibleArea, int rate) {
        if (v == null) {
            return false;
        }
        // With checkVisibleArea false, any non-null view counts as shown and no geometry is
        // checked.
        if (!checkVisibleArea) {
            return true;
        }
        // Fills the shared rect in the view's own coordinates; it returns false when no part is
        // visible, which ends the check before the area test.
        if (!v.getLocalVisibleRect(visibleRect)) {
            return false;
        }
        return isAreaShown(v, visibleRect, rate);
    }
    // endregion

    public static void trackEvent(@Nullable String event, @Nullable JSONObject extra) {
        // A null extra drops the event; a null event name is passed to the reporter unchanged.
        if (extra == null) {
            return;
        }
        AnalyticsReporter.reportEvent(event, extra);
    }

    /**
     * 返回充值的sensorsdata字段
     */
    public static String buildRechargeJson(@NonNull Activity cxt, String eleId, String payId, String zffs, int currentCoinNum, int currentGiftNum, String sensorsDataJsonStr, JSONObject extra) {
        // Starts from the caller's JSON string, or from an empty pooled object when that string is
        // null or can't be parsed. Page info is added only if page_id is absent. Pay source,
        // payment method and the coin and gift counts then overwrite any existing values, extra
        // overwrites those, and a non-empty eleId sets the element keys last. The object is
        // serialised before it goes back to the pool.
        JSONObject sensors_data = null;
        try {
            sensors_data = JSON.parseObject(sensorsDataJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sensors_data == null) {
            sensors_data = ObjectPoolCenter.getInstance(JSONObject.class).create();
            sensors_data.clear();
        }
        if (!sensors_data.containsKey(PAGE_ID)) {
            TrackingUtils.putPageInfo(sensors_data, cxt);
        }
        sensors_data.put(TrackingUtils.OrderKeys.PAY_SOURCE, payId);
        sensors_data.put(TrackingUtils.OrderKeys.ZFFS, zffs);
        sensors_data.put(TrackingUtils.OrderKeys.CURRENT_COIN, currentCoinNum);
        sensors_data.put(TrackingUtils.OrderKeys.CURRENT_GIFT, currentGiftNum);
        if (extra != null) {
            sensors_data.putAll(extra);
        }
        if (!StringUtils.isEmpty(eleId)) {
            sensors_data.put(ELEMENT_ID, eleId);
            sensors_data.put(ELEMENT_NAME, AnalyticsSource.elementNames.get(eleId));
        }
        String result = sensors_data.toJSONString();
        ObjectPoolCenter.getInstance(JSONObject.class).release(sensors_data);
        return result;
    }

    // region 充值失败的sensorsdata字段
    public static void trackOrderFail(@Nullable String payId, @Nullable String zffs,
                                      long currentCoinNum, long currentGiftNum,
                                      @Nullable String sensorsDataJsonString, int errorCode,
                                      @Nullable String errorMsg) {
        // Unlike buildRechargeJson, this keeps any existing pay_source, zffs, current_coin and
        // current_gift values from the caller's JSON and uses the arguments only to fill gaps.
        // failure_reason is always replaced. The event is sent as orderFail, and the object then
        // goes back to the pool.
        JSONObject sensors_data = null;
        try {
            sensors_data = JSON.parseObject(sensorsDataJsonString);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (sensors_data == null) {
            sensors_data = ObjectPoolCenter.getInstance(JSONObject.class).create();
            sensors_data.clear();
        }
        sensors_data.put(TrackingUtils.OrderKeys.FAILURE_REASON, buildFailureReason(errorCode,
                errorMsg));
        if (!sensors_data.containsKey(TrackingUtils.OrderKeys.PAY_SOURCE))
            sensors_data.put(TrackingUtils.OrderKeys.PAY_SOURCE, payId);
        if (!sensors_data.containsKey(TrackingUtils.OrderKeys.ZFFS))
            sensors_data.put(TrackingUtils.OrderKeys.ZFFS, zffs);
        if (!sensors_data.containsKey(TrackingUtils.OrderKeys.CURRENT_COIN))
            sensors_data.put(TrackingUtils.OrderKeys.CURRENT_COIN, currentCoinNum);
        if (!sensors_data.containsKey(TrackingUtils.OrderKeys.CURRENT_GIFT))
            sensors_data.put(TrackingUtils.OrderKeys.CURRENT_GIFT, currentGiftNum);
        trackEvent(TrackingUtils.OrderKeys.ORDER_FAIL, sensors_data);
        ObjectPoolCenter.getInstance(JSONObject.class).release(sensors_data);
    }

    /**
     * 构造failure_reason 的json
     */
    public static String buildFailureReason(int code, String msg) {
        // Serialises the code and message into a JSON string; for example, code 1002 with msg
        // "timeout" gives an object holding code 1002 and msg "timeout". The pooled object is
        // released once the string is built.
        JSONObject failReason = ObjectPoolCenter.getInstance(JSONObject.class).create();
        failReason.clear();
        failReason.put(TrackingUtils.OrderKeys.CODE, code);
        failReason.put(TrackingUtils.OrderKeys.MSG, msg);
        String result = failReason.toString();
        ObjectPoolCenter.getInstance(JSONObject.class).release(failReason);
        return result;
    }
    //endregion
}
