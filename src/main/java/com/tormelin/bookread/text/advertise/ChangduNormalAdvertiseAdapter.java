/*
 * Turns the ad SDK's normal listener into analytics events. Each exposure or click sends one event
 * carrying the scene id and position given at construction. The AdvertiseInfo argument is not
 * read, so every ad handled by one adapter reports the same parameters.
 */
package com.tormelin.bookread.text.advertise;

import android.app.Activity;
import android.os.Bundle;

import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.advertise.NormalAdvertiseListener;
import com.tormelin.commonlib.analytics.AnalyticsManager;

/** Reports the shows and clicks of an ad in the reader with its scene and position. */
public class ChangduNormalAdvertiseAdapter implements NormalAdvertiseListener<AdvertiseResult> {

    private final Activity activity;

    private final int sceneId;

    private final String position;

    public ChangduNormalAdvertiseAdapter(Activity activity, int sceneId, String position) {
        this.activity = activity;
        this.sceneId = sceneId;
        this.position = position;
    }

    /**
     * A fresh Bundle is built on each call, so a click event and a show event never share a
     * parameter object.
     */
    private void report(String event) {
        Bundle params = new Bundle();
        params.putInt("scene", sceneId);
        params.putString("position", position);
        AnalyticsManager.getAnalyticsApi().onEvent(activity, event, params);
    }

    @Override
    public void onADClicked(AdvertiseInfo info) {
        report("reader_ad_click");
    }

    @Override
    public void onAdExposure(AdvertiseInfo info) {
        report("reader_ad_show");
    }
}
