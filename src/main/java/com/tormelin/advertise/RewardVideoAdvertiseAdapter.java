/*
 * Forwards each rewarded-ad callback to the wrapped RewardVediolAdvertiseListener, so a subclass
 * can override only the callbacks it wants and call super to keep the rest flowing. When built
 * with null, the adapter swallows every event.
 */
package com.tormelin.advertise;

import android.os.Bundle;

/** Passes every callback on to the wrapped listener, when there is one. */
public class RewardVideoAdvertiseAdapter implements RewardVediolAdvertiseListener {
    /**
     * Protected so subclasses can reach the wrapped listener directly; it is set once in the
     * constructor.
     */
    protected final RewardVediolAdvertiseListener listener;

    public RewardVideoAdvertiseAdapter(RewardVediolAdvertiseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoad(AbstractRewardedAdvertise content) {
        if (listener != null) listener.onAdLoad(content);
    }

    @Override
    public void onAdLoaded(AdvertiseInfo info) {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    public void onAdError(AdvertiseError error) {
        if (listener != null) listener.onAdError(error);
    }

    @Override
    public void onEvent(String eventName, Bundle params) {
        if (listener != null) listener.onEvent(eventName, params);
    }

    /**
     * The placement-and-scene overloads are not overridden here: their NormalAdvertiseListener
     * defaults build an AdvertiseInfo and call these overrides, so they are forwarded as well.
     */
    @Override
    public void onADClicked(AdvertiseInfo info) {
        if (listener != null) listener.onADClicked(info);
    }

    @Override
    public void onAdExposure(AdvertiseInfo info) {
        if (listener != null) listener.onAdExposure(info);
    }

    @Override
    public void onAdClose(AdvertiseInfo info) {
        if (listener != null) listener.onAdClose(info);
    }

    @Override
    public void onPayEvent(AdvertiseInfo info) {
        if (listener != null) listener.onPayEvent(info);
    }

    @Override
    public void onAdReward(AdvertiseInfo info) {
        if (listener != null) listener.onAdReward(info);
    }
}
