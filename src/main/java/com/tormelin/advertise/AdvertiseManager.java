package com.tormelin.advertise;

/** Frees the view ads the app's lists hold. */
public class AdvertiseManager {
    /** One ad unit of a list's ad places. */
    public static class AdUnitInfo {
        public AdSdkType sdkType;
        public AdType adType;
        public String unitId;
        public String sceneId;
    }

    public static void destroyAdView(AdvertiseResult ad) {
        AdvertiseHelper2.releaseAd(ad);
    }
}
