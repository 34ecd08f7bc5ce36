/*
 * Forwards buildTrackData to AnalyticsEvents with the same arguments.
 */
package com.tormelin.analytics;

public class TrackUtils {
    public static String buildTrackData(long position, String key, String value) {
        return AnalyticsEvents.buildTrackData(position, key, value);
    }
}
