/*
 * Registers a preload listener on the RewardAdvertiseWareHouse singleton so that the start and the
 * finish of each rewarded-ad preload is logged as an analytics event carrying the ad unit id.
 */
package com.tormelin.advertise.app;

import android.os.Bundle;

import com.tormelin.advertise.AbstractRewardedAdvertise;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.RewardAdvertiseWareHouse;
import com.tormelin.analytics.EventTracker;
import com.tormelin.frame.ThreadHelper;

/** App-start ad setup: reward preloads are logged as events. */
public class AdvertiseAppInit {
    public static void init() {
        RewardAdvertiseWareHouse.getInstance().setListener(new RewardAdvertiseWareHouse.PreloadListener() {
            @Override
            public void onPreloadStart(AdvertiseHelper2.AdItem advertise, Bundle data) {
                log("rewardAdPreloadStart", advertise.adUnitId);
            }

            @Override
            public void onPreloadLoaded(AbstractRewardedAdvertise advertise, Bundle data) {
                log("rewardAdPreloadLoaded", advertise.adUnitId);
            }
        });
    }

    /**
     * Both events have the same shape: a Bundle holding only ad_unit_id, logged with the
     * application context from ThreadHelper, so no activity is needed.
     */
    private static void log(String event, String unitId) {
        Bundle params = new Bundle();
        params.putString("ad_unit_id", unitId);
        EventTracker.getInstance().logEvent(ThreadHelper.appContext, event, params);
    }
}
