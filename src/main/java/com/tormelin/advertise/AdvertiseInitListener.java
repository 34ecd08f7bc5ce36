package com.tormelin.advertise;

/** Told when a network's SDK has finished starting. */
public interface AdvertiseInitListener extends com.tormelin.analytics.AnalyticsListener {
    void onInit(AdSdkType sdkType);
}
