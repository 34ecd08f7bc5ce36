package com.tormelin.advertise;

import java.util.Map;

/** Callbacks of an ad in the AdListener style, which name the ad by network, type and ids. */
public interface AdListener<T> {
    default void onAdLoad(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId) {
    }

    void onAdError(AdvertiseError error);

    default void onADClicked(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId) {
    }

    default void onAdExposure(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId) {
    }

    default void onPayEvent(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId, Map<?, ?> payMessage) {
    }
}
