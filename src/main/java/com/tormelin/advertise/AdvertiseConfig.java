/*
 * Process-wide advertising settings held in static fields: fixed keys and limits alongside mutable
 * flags and timeouts.
 */
package com.tormelin.advertise;

public class AdvertiseConfig {
    public static final String LOG_TAG = "ADVERTISE_LOG";
    public static boolean cacheEnabled = false;
    public static final int MAX_CACHE_SIZE = 5;
    public static final String CACHE_ONLY_KEY= "KEY_USE_ADVERTISE_CACHE_ONLY";
    public static final String RECURSIVE_REQUEST_KEY= "KEY_ADVERTISE_REQUEST_SUPPORT_RECURSIVE";
    public static String reportPreloadKey= "key_ad_report_preload";

    public static int timeoutSeconds = 30;

    /**
     * Two minutes by default; RewardAdvertiseWareHouse copies it into loadTimeoutMillis once at
     * class initialization, but its timeout message reads it live.
     */
    public static int loadTimeoutSeconds = 2 * 60;

    public static boolean useCacheOnly = false;

    public static boolean requestRecursive = false;
    public static String positionKey = "pos_key";
}
