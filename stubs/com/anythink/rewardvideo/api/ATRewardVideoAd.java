package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): a rewarded video; every load ends in onRewardedVideoAdFailed on the main thread. */
public class ATRewardVideoAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(AdError.noFill());
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void show(Activity activity) {
    }
}
