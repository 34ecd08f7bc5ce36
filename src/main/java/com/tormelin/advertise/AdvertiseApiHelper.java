/*
 * Static entry points that take an AdvertiseApi, use none of their arguments and return fixed
 * results: getSdkType gives AdSdkType.NONE, tryShowRewardAd gives false, the view and holder
 * factories give null, and the void methods have empty bodies.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class AdvertiseApiHelper {


    /**
     * Returns NONE for any api, including null.
     */
    public static AdSdkType getSdkType(AdvertiseApi api){
        return AdSdkType.NONE;
    }

    public static void attachWebView(AdvertiseApi api,WebView webView){

    }

    public static void setAdStatusListener(AdvertiseApi api,AdStatusListener listener){

    }

    public static void initAdvertise(AdvertiseApi api) {

    }

    @Deprecated
    public static View createBannerView(AdvertiseApi api, Context activity, int width, String appId, int bannerType) {
        // Returns null, so callers must cope with having no view.
        return null;
    }

    /**
     * @param sdkType 广告方式
     * @param adType 广告类型
     * @param adId 广告id
     * @param callback 广告回调处理
     */
    @Deprecated
    public static void requestAd(AdvertiseApi api, AdSdkType sdkType, AdType adType, String adId, AdvertiseCallback callback){

    }

    /**
     * @param sdkType 广告方式
     * @param adType 广告类型
     * @param adId 广告id
     * @param data 额外数据
     * @param callback 广告回调处理
     * @return true表示支持
     */
    public static boolean tryShowRewardAd(AdvertiseApi api,Context context, AdSdkType sdkType, AdType adType, String adId, Bundle data, AdvertiseCallback callback){
        // By the documented contract, false means the show is not supported.
        return false;
    }


    public static void showNativeAd(AdvertiseApi api,Context activity, String adId, ViewGroup viewGroup){

    }

    @Deprecated
    public static void bindBannerView(AdvertiseApi api,View adContainer, int bannerType, String adId) {

    }

    @Deprecated
    public static AdvertiseHolder createAdHolder(AdvertiseApi api,Context context, String adId, AdSdkType sdkType, AdvertiseOptions options, boolean refresh){
        // Returns null, so callers must cope with having no holder.
        return null;
    }
}
