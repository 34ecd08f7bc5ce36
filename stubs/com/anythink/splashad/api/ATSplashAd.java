package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): a splash ad; every load ends in onNoAdError on the main thread. */
public class ATSplashAd {
    private ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAdError(AdError.noFill());
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void show(Activity activity, ViewGroup container) {
    }
}
