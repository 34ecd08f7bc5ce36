package com.tormelin.analytics;

import android.os.Bundle;

/** Receives analytics events and errors of a component (ad networks, analytics SDKs). */
public interface AnalyticsListener {
    default void onEvent(String eventName, Bundle params) {
    }

    default void onError(String msg) {
    }
}
