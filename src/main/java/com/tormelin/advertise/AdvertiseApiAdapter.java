/*
 * Gives every AdvertiseApi call a default that declines. Request and config methods return false,
 * the view and holder getters return null, and the rest do nothing, so a network subclass
 * overrides only the calls it serves. The one state kept here is the AdConfig passed to init,
 * stored for subclasses.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the networks: every request is declined (false / null) until a network overrides the
 * calls it serves.
 */
public abstract class AdvertiseApiAdapter implements AdvertiseApi {
    /**
     * Set only by init(Context, AdConfig), so it stays null until that call.
     */
    protected AdConfig config;

    @Override
    public void init(Context context, AdvertiseInitListener listener) {
    }

    @Override
    public void init(Context context, AdConfig config) {
        // A subclass that overrides this overload must call super if it still wants config stored.
        this.config = config;
    }

    @Override
    public void setGDPRUpdate(GdprDataUpdate gdprDataUpdate) {
    }

    @Override
    public <T extends AdvertiseCallback<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType,
            AdType adType, String adUnitId, Bundle data, T listener) {
        // False lets a router such as AdvertiseFactory move on to the next network that supports
        // the pair.
        return false;
    }

    @Override
    public <T extends AdListener<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle data, T listener) {
        return false;
    }

    @Override
    public <T extends AdContent> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle bundle, AdvertiseCallback<T> listener) {
        return false;
    }

    @Override
    public <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle bundle, AdListener<T> listener) {
        return false;
    }

    /**
     * The void request forms ignore the request, and no callback is ever invoked.
     */
    @Override
    public void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdvertiseCallback<?> listener) {
    }

    @Override
    public void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdListener<?> listener) {
    }

    @Override
    public void bindView(View view, int index, String adUnitId) {
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup) {
    }

    /**
     * Returns null, meaning no ad view, so callers must check before adding the result to a
     * layout.
     */
    @Override
    public View getAdView(Context context, int width, String adUnitId, int flags) {
        return null;
    }

    @Override
    public void startTestAd() {
    }

    @Override
    public void registerWebView(WebView webView) {
    }

    @Override
    public AdvertiseHolder<?> loadRewardAd(Context context, String unitId, AdSdkType adSdkType,
            AdvertiseOptions options, boolean autoShow) {
        // No holder is made here, so the caller gets null rather than an empty holder.
        return null;
    }
}
