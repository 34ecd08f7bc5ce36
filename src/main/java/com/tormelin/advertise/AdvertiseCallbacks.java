package com.tormelin.advertise;

import android.os.Bundle;

/** Shared handling of callback steps that several callers treat alike. */
public final class AdvertiseCallbacks {
    public static final String EVENT_AD_LOADED = "adLoaded";

    /** Reports the load as an "adLoaded" event through the callback's own event channel. */
    public static void onAdLoaded(AdvertiseCallback<?> callback, AdvertiseInfo info) {
        if (callback == null || info == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("ad_unit_id", info.adUnitId);
        params.putString("ad_sdk", info.adSdkType == null ? "" : info.adSdkType.name());
        params.putString("ad_type", info.adType == null ? "" : info.adType.name());
        callback.onEvent(EVENT_AD_LOADED, params);
    }
}
