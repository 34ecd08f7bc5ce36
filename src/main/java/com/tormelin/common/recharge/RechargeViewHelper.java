package com.tormelin.common.recharge;

import android.view.View;

import com.tormelin.commonlib.analytics.AnalyticsManager;

public class RechargeViewHelper {

    /** Reports a press on a recharge view, named by its id. */
    public static void onPayClicked(View view) {
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        AnalyticsManager.getAnalyticsApi().logEvent("RechargeViewClick", name);
    }
}
