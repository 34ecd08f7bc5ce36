/*
 * Declares the contract one ad network implements. It reports which network and formats it serves
 * and is started with a context. It takes ad requests either into a container (configAdvertise) or
 * as loaded content (requestAdvertise), each in both callback styles. The boolean result tells the
 * caller whether the network took the request, so a router can go on to the next network.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One ad network, found through ServiceLoader. Requests return false when the network does not
 * take them; a taken request answers through its callback. Two callback styles exist: the
 * AdvertiseCallback one and the AdListener one.
 */
public interface AdvertiseApi {
    AdSdkType getSupportSdk();

    /**
     * AdvertiseFactory checks this pair before it hands over any request, so a false answer keeps
     * the request from ever reaching this network.
     */
    boolean isSupport(AdSdkType sdkType, AdType adType);

    void init(Context context, AdvertiseInitListener listener);

    /**
     * Receives the AdConfig; AdvertiseFactory calls this overload before the listener one for each
     * network.
     */
    void init(Context context, AdConfig config);

    void setGDPRUpdate(GdprDataUpdate gdprDataUpdate);

    <T extends AdvertiseCallback<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle data, T listener);

    <T extends AdListener<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle data, T listener);

    <T extends AdContent> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType, String adUnitId,
            Bundle bundle, AdvertiseCallback<T> listener);

    <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType, String adUnitId,
            Bundle bundle, AdListener<T> listener);

    /**
     * Unlike requestAdvertise, these return nothing, so the caller cannot tell whether a network
     * took the request.
     */
    void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdvertiseCallback<?> listener);

    void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdListener<?> listener);

    void bindView(View view, int index, String adUnitId);

    void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup);

    View getAdView(Context context, int width, String adUnitId, int flags);

    void startTestAd();

    void registerWebView(WebView webView);

    AdvertiseHolder<?> loadRewardAd(Context context, String unitId, AdSdkType adSdkType, AdvertiseOptions options,
            boolean autoShow);
}
