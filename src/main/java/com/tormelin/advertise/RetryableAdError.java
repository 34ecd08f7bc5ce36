package com.tormelin.advertise;

/** A load error after which the request may be tried again (timeouts, no fill). */
public class RetryableAdError extends AdvertiseError {
    public RetryableAdError(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId, int errorCode,
            String errorMessage) {
        super(adSdkType, adType, adAppId, adUnitId, errorCode, errorMessage);
    }
}
