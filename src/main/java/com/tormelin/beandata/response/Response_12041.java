/*
 * Fields are read directly; only watchAdFreezeTime also has a getter. The nested types hold the
 * API network tracing settings plus two blocks, order report and web view cache, that declare no
 * fields.
 */
package com.tormelin.beandata.response;

/**
 * The app configuration (protocol 12041).
 */
public class Response_12041 {
    public int bookstorewintime;
    public int appOpenAdIntervalAndroid;
    public int preloadVideoMemoryLimit;
    public int watchAdFreezeTime;
    public boolean pasteboardEnable;
    public String localPushDefaultAction;
    public String myBackpackUrl;
    public String readBackShopLink;
    public String welfareCenterUrl;
    public String usercenterActionBindEmail;
    public String usercenterActionPointCenter;
    /**
     * Tracing switch, a detail flag and the host list it covers.
     */
    public ApiNetworkTrace apiNetworkTrace;
    public OrderFixObject googleOrderReport;
    public WebCache webViewCache;

    /** Seconds a watch-ad button stays disabled after an ad. */
    public int getWatchAdFreezeTime() {
        return watchAdFreezeTime;
    }

    public static class ApiNetworkTrace {
        public boolean enable;
        public boolean needDetail;
        public java.util.List<String> hostList;
    }

    public static class OrderFixObject {
    }

    public static class WebCache {
    }
}
