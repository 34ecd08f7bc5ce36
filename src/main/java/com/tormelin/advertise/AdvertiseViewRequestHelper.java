package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Loads one view ad from a list of spots: the spots are tried in order until one loads; the
 * callback gets the ad, or the last error.
 */
public class AdvertiseViewRequestHelper {

    public void loadAd(Context context, List<AdvertiseHelper2.AdItem> spots, Bundle extras,
            AdvertiseCallback<AdvertiseResult> callback) {
        loadAt(context, spots, 0, extras, callback, null);
    }

    private void loadAt(final Context context, final List<AdvertiseHelper2.AdItem> spots, final int index,
            final Bundle extras, final AdvertiseCallback<AdvertiseResult> callback, AdvertiseError lastError) {
        if (spots == null || index >= spots.size()) {
            callback.onAdError(lastError != null ? lastError : new AdvertiseError(AdSdkType.NONE, AdType.NATIVE, "", "",
                    AdvertiseError.ERROR_NOT_SUPPORTED, "no ad spot"));
            return;
        }
        final AdvertiseHelper2.AdItem spot = spots.get(index);
        boolean taken = spot.isValid() && AdvertiseFactory.getApi().requestAdvertise(context, spot.sdkType,
                spot.adType, spot.adUnitId, extras, new AdvertiseCallback<AdvertiseResult>() {
                    @Override
                    public void onAdLoad(AdvertiseResult content) {
                        callback.onAdLoad(content);
                    }

                    @Override
                    public void onAdLoaded(AdvertiseInfo info) {
                        callback.onAdLoaded(info);
                    }

                    @Override
                    public void onAdError(AdvertiseError error) {
                        loadAt(context, spots, index + 1, extras, callback, error);
                    }

                    @Override
                    public void onEvent(String eventName, Bundle params) {
                        callback.onEvent(eventName, params);
                    }
                });
        if (!taken) {
            // A spot of a network the app does not know has no sdkType; its error names none.
            loadAt(context, spots, index + 1, extras, callback, new AdvertiseError(spot.sdkType != null ? spot.sdkType : AdSdkType.NONE,
                    spot.adType, "", spot.adUnitId, AdvertiseError.ERROR_NOT_SUPPORTED, "not support"));
        }
    }
}
