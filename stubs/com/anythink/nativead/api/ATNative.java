package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): native ad loader; every request ends in onNativeAdLoadFail on the main thread. */
public class ATNative {
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNativeAdLoadFail(AdError.noFill());
            }
        });
    }

    /** The loaded ad, or null (always, here). */
    public NativeAd getNativeAd() {
        return null;
    }
}
