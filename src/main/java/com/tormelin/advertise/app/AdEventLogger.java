package com.tormelin.advertise.app;

import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Logs shows and clicks of the app's own ad entries, with their place. */
public class AdEventLogger {
    public static final String EVENT_SHOW = "adEntryShow";
    public static final String EVENT_CLICK = "adEntryClick";

    public static void log(String event, String place) {
        AnalyticsManager.getAnalyticsApi().logEvent(event, place);
    }
}
