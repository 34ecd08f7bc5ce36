/*
 * Decouples analytics callers from whatever delivers the data: the static report methods forward
 * to a sink and an error listener installed through the setters, and do nothing while none is set.
 * Each dispatch copies the static field into a local before the null check, so a setter that runs
 * between the check and the call cannot cause a null call. The class also holds the request keys
 * that AnalyticsRequest writes and string names for core events.
 */
package com.tormelin.analytics;

public class AnalyticsHooks {

    /**
     * 请求参数 action 的键
     */
    public static final String ACTION_KEY = "action";
    /**
     * 发送给服务器所带的参数key S0\S1\S2\S3\F0\F1\F2\F3\S4
     */
    public static final String S0_KEY = "S0";
    public static final String S1_KEY = "S1";
    public static final String S2_KEY = "S2";
    public static final String S3_KEY = "S3";
    public static final String S4_KEY = "S4";

    public static final String F0_KEY = "F0";
    public static final String F1_KEY = "F1";
    public static final String F2_KEY = "F2";
    public static final String F3_KEY = "F3";
    public static final int MAX_LENGTH = 3500;
    /**
     * AnalyticsRequest uses this key to carry the full S0 value when S0 is truncated.
     */
    public static final String S00_KEY = "S00";
    /**
     * Null until setSink runs; setSink(null) makes report a no-op again.
     */
    private static AnalyticsSink sink;

    private static ErrorListener errorHandler;

    public static void reportError(Throwable throwable) {
        ErrorListener errorHandler = AnalyticsHooks.errorHandler;
        if (errorHandler != null) {
            errorHandler.onException(throwable);
        }
    }

    /**
     * Forwards the throwable, an error code and a class label to the listener's onErrorCode;
     * dropped when no listener is set.
     */
    public static void reportErrorCode(Throwable t, int errorCode, String cls) {
        ErrorListener errorHandler = AnalyticsHooks.errorHandler;
        if (errorHandler != null) {
            errorHandler.onErrorCode(t, errorCode, cls);
        }
    }

    public static void report(String action, String s0, String s1, String f0, String f1) {
        AnalyticsSink sink = AnalyticsHooks.sink;
        if (sink != null) {
            sink.send(action, s0, s1, f0, f1);
        }
    }

    /**
     * Replaces any earlier sink, so only the last one set receives events.
     */
    public static void setSink(AnalyticsSink sink) {
        AnalyticsHooks.sink = sink;
    }

    public static void setErrorHandler(ErrorListener handler) {
        AnalyticsHooks.errorHandler = handler;
    }

    /**
     * Receives the action id plus the S0, S1, F0 and F1 values given to report, in that order.
     */
    public interface AnalyticsSink {
        void send(String actionId, String s0, String s1, String f0, String f1);
    }

    public static class RewardAdEvents {
        public static final String REWARD_AD_LOAD = "rewardAdLoad";
    }

    // 核心规范的事件
    public static class CoreEvents {
        public static final String SHELF_SIGN = "ShelfSign";
        public static final String SHELF_AD = "ShelfAd";
        public static final String SHOW_AD = "ShowAd";
        public static final String BEGIN_WATCH_VIDEO = "BeginWatchVideo";
        public static final String CLICK_DAY_TASK = "ClickDayTask";
        public static final String JIFEN_EXCHANGE_CONFIRM = "JiFenExChangeConfirm";
        public static final String JIFEN_EXCHANGE_RECOMMEND = "JiFenExChangeRecommend";
        public static final String JIFEN_EXCHANGE_MORE = "JiFenExChangeMore";
        /**
         *  看视频点【退出】
         */
        public static final String STOP_WATCH_VIDEO = "stopwatchvideo";
        public static final String REWARD_AD_LOAD_TIME = "rewardAdLoadTime";// 激励视频加载时间
        public static final String ADMOB_PAIN_EVENT = "AdMobPainEvent";
        /**
         * 商城点击
         */
        public static final String MALL_CLICK = "MallClick";
        public static final String FIRST_PRELOAD_EVENT = "FirstPreloadEvent";  // 首次预加载广告
        /**
         * Same value as SHOW_AD.
         */
        public static final String SHOW_AD_EVENT = "ShowAd";
        public static final String SENSORS_ERROR = "SensorsError";
        public static final String PUSH = "push";
    }

}
