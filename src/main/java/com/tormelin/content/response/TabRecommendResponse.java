/*
 * Adds a tab info holding one timestamp to the cache-time data it extends.
 */
package com.tormelin.content.response;

import com.tormelin.beandata.base.CacheTimeData;

public class TabRecommendResponse extends CacheTimeData {
    public TabInfo tabInfo;

    public static class TabInfo {
        public long utcDateTimeStamp;
    }
}
