/*
 * Starts loading an AdMob app open ad and turns the SDK's asynchronous result into the app's
 * callback. loadAd builds a request, which ContentUrlHelper sets up from the bundle, passes it to
 * AppOpenAd.load with an AppOpenLoadCallback, and returns at once. Later the callback records
 * analytics and then either reports an AdvertiseError or delivers an AppOpenAdWrapper tagged as a
 * SPLASH ad.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import com.tormelin.advertise.AdContent
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseCallback
import com.tormelin.advertise.AdvertiseError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenAdLoader {
    fun loadAd(context: Context?, adUnitId: String?, bundle: Bundle?,
        callback: AdvertiseCallback<AdContent>?
    ): Boolean {
        // False means only that there was no context. True means a load was attempted, because an
        // exception from load, such as a null adUnitId hitting the !!, is printed and true is
        // still returned.
        if (context == null) {
            return false
        }
        val adRequestBuilder =  AdRequest.Builder()
        ContentUrlHelper.setupRequest(context, adRequestBuilder, bundle)
        val adRequest = adRequestBuilder.build()
        try {
            AppOpenAd.load(context, adUnitId!!, adRequest, AppOpenLoadCallback(bundle, adUnitId, callback))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return true
    }

    private class AppOpenLoadCallback(
        private val bundle: Bundle?,
        private val adUnitId: String,
        private val callback: AdvertiseCallback<AdContent>?
    ) : AppOpenAd.AppOpenAdLoadCallback() {
        /**
         * The failure is tracked before the null check, so it is recorded even when no callback
         * was given.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            AdmobAnalytics.trackAdLoadFail(bundle, adError, adUnitId, callback)
            if (callback != null) {
                val ae = AdvertiseError(
                    AdSdkType.ADMOB,
                    AdType.SPLASH,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    adError.getCode(),
                    adError.getMessage(),
                    adError.getResponseInfo()
                )
                callback.onAdError(ae)
            }
        }

        /**
         * Success is tracked first, and only then is the ad wrapped and handed over.
         */
        override fun onAdLoaded(appOpenAd: AppOpenAd) {
            AdmobAnalytics.trackAdLoadSuccess(
                bundle,
                appOpenAd.getAdUnitId(),
                appOpenAd.getResponseInfo(),
                callback
            )
            // The wrapper keeps the adUnitId that was requested and stamps its load time on
            // construction.
            val wrapper = AppOpenAdWrapper(
                AdSdkType.ADMOB,
                AdType.SPLASH,
                AdmobHelper.sdkKey,
                adUnitId,
                appOpenAd
            )
            callback!!.onAdLoad(wrapper)
        }
    }
}
