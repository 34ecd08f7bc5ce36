package com.tormelin.advertise;

import android.os.Bundle;

import com.tormelin.analytics.AnalyticsListener;

/** Load callbacks of one ad request; T is the loaded content. */
public interface AdvertiseCallback<T> extends AnalyticsListener {
    /** The ad is loaded and handed over. */
    default void onAdLoad(T content) {
    }

    /** The network reports the ad as loaded. */
    default void onAdLoaded(AdvertiseInfo info) {
    }

    void onAdError(AdvertiseError error);

    /** An analytics event of the ad network. */
    @Override
    default void onEvent(String eventName, Bundle params) {
    }
}
