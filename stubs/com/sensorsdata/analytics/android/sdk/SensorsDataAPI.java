package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the SensorsData analytics SDK's API (com.sensorsdata.analytics.android:
 * SensorsAnalyticsSDK, not served): the calls the app's SaApi binding makes. No SensorsData
 * project is set up for the app, so nothing is sent; what the calls are given is kept in memory
 * (the tracked events in order, the login id and the super properties) and can be read back.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    /** One call of track: the event name and the properties it was given (null for none). */
    public static final class TrackedEvent {
        public final String eventName;
        public final JSONObject properties;

        TrackedEvent(String eventName, JSONObject properties) {
            this.eventName = eventName;
            this.properties = properties;
        }
    }

    private final List<TrackedEvent> tracked = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    private String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        tracked.add(new TrackedEvent(eventName, properties));
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void login(String loginId) {
        this.loginId = loginId;
    }

    public synchronized String getLoginId() {
        return loginId;
    }

    /** Adds the properties to those every later event carries; a key given again is replaced. */
    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.opt(key));
            } catch (JSONException e) {
                // A key is never null here.
            }
        }
    }

    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The events track was given so far, oldest first. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(tracked);
    }
}
