/*
 * Holds one shared instance whose logEvent passes the context, event name and Bundle to onEvent of
 * the analytics SDK that AnalyticsManager returns.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Sends SDK events to the analytics SDKs. */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Bundle params) {
        AnalyticsManager.getAnalyticsApi().onEvent(context, eventName, params);
    }
}
