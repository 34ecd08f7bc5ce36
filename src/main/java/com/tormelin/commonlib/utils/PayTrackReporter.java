package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Analytics events of the payment flow. */
public class PayTrackReporter {

    /** An order was created with the given pay channel. */
    public static void reportCreateOrder(String channelId) {
        AnalyticsManager.getAnalyticsApi().logEvent("CreateOrder", channelId);
    }

    public static void reportCreateOrder(int channelId) {
        reportCreateOrder(String.valueOf(channelId));
    }
}
