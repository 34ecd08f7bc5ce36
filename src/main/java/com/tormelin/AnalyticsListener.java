package com.tormelin;

import android.os.Bundle;

/** Receives analytics events from SDK wrappers, with their parameters. */
public interface AnalyticsListener {
    void onEvent(String event, Bundle data);
}
