package com.tormelin.advertise;

/** Callbacks of a rewarded ad that name the ad by network, type, placement and ad id. */
public interface AdvertiseListener {
    void onAdLoad(AdSdkType sdk, AdType type, String placementId, String adId);

    void onAdShow(AdSdkType sdk, AdType type, String placementId, String adId);

    void onAdClick(AdSdkType sdk, AdType type, String placementId, String adId);

    void onAdReward(AdSdkType sdk, AdType type, String placementId, String adId);

    void onAdClose(AdSdkType sdk, AdType type, String placementId, String adId);

    void onAdError(AdvertiseError error);
}
