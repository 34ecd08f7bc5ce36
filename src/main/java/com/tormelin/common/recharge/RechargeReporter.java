package com.tormelin.common.recharge;

import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Analytics events of the recharge popups. */
public class RechargeReporter {

    /** The pay button was pressed for target (the item or position shown). */
    public static void reportPayClick(Object target) {
        AnalyticsManager.getAnalyticsApi().logEvent("RechargePayClick", String.valueOf(target));
    }
}
