/*
 * Forwards events to the analytics SDK that AnalyticsManager returns. Bundle events go through
 * onEvent, and described events are turned into a string map and sent through logEvent.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.commonlib.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

/** Sends named events with a description (and optional ids) to the analytics SDKs. */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Bundle params) {
        AnalyticsManager.getAnalyticsApi().onEvent(context, eventName, params);
    }

    public static void reportEvent(String eventName, String description) {
        // The same as reportEventWithId with no label and no id, e.g. reportEvent("open", "home")
        // sends {desc=home}.
        reportEventWithId(eventName, description, null, null);
    }

    public static void reportEventWithId(String eventName, String description, String label, String id) {
        // desc is always present, even when null; label and id are added only when non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("desc", description);
        if (!TextUtils.isEmpty(label)) {
            params.put("label", label);
        }
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        AnalyticsManager.getAnalyticsApi().logEvent(eventName, params);
    }
}
