package com.tormelin.analytics;

public class TrackParams {
    /** The track-position string of a page: position and page name. */
    public static String create(long position, String name) {
        return AnalyticsEvents.formatPosition(position, name);
    }
}
