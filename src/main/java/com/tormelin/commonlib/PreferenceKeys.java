package com.tormelin.commonlib;

/** Keys in the common preferences file. */
public class PreferenceKeys {
    /** Formatted with the app type: one search history per store. */
    public static final String SEARCH_HISTORY = "search_history_%d";
    /** MD5 of the last purchase history sent for in-app products and for subscriptions. */
    public static final String KEY_INAPP_HISTORY_MD5 = "inapp_history_md5";
    public static final String KEY_SUBS_HISTORY_MD5 = "subs_history_md5";
}
