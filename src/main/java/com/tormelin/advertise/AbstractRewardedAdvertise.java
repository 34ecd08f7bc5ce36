package com.tormelin.advertise;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * A loaded full-screen ad (rewarded, interstitial or app open). Formats override one of show,
 * show2 or show3; an ad that overrides none reports that showing is not supported.
 */
public abstract class AbstractRewardedAdvertise extends AdContent {
    /** Extra data of the request that loaded the ad. */
    public Map<String, Object> extraInfo;
    /** The paid-event values once the network has reported them. */
    public Map<String, Object> extras;

    public boolean isValid() {
        return !isExpired();
    }

    public void show(Activity activity, Bundle extras, RewardVediolAdvertiseListener listener) {
        show2(activity, extras, listener);
    }

    public void show2(Activity activity, Bundle extras, RewardVediolAdvertiseListener listener) {
        show3(activity, extras, listener);
    }

    public void show3(Activity activity, Bundle extras, RewardVediolAdvertiseListener listener) {
        if (listener != null) {
            listener.onAdError(new AdvertiseError(adSdkType, adType, appId, adUnitId,
                    AdvertiseError.ERROR_NOT_SUPPORTED, "show not supported"));
        }
    }
}
