/*
 * String ids of the app's pages, grouped under PageIds, for analytics reports.
 */
package com.tormelin.commonlib.analytics;

/** Page names reported to analytics. */
public class AnalyticsPages {

    public static class PageIds {
        public static final String MY = "my";
        public static final String SEARCH = "search";
        public static final String SEARCH_RESULT = "search_result";
        public static final String store = "store";
    }
}
