package com.tormelin.advertise.app;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.shelf.Response_40037;

/** The default handling of a failed ad-position request: it is reported. */
public class PositionAdvertiseCallbackDefaults {
    public static void onFailed(AdAppTracker.PositionAdvertiseCallback callback, int errorCode, Response_40037 response) {
        AnalyticsReporter.reportError("ad position request failed: " + errorCode);
    }
}
