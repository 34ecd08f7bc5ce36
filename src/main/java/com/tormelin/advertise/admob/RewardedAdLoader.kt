/*
 * Starts loading an AdMob rewarded ad and turns the SDK's asynchronous result into the app's
 * callback. loadAd builds an AdManagerAdRequest, which ContentUrlHelper sets up from the bundle,
 * and passes it to RewardedAd.load with a RewardedLoadCallback. It returns before the result
 * arrives. The callback records analytics, then either reports an AdvertiseError typed
 * REWARDED_VIDEO or delivers the ad wrapped in AdmobRewardVideoAd2.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import com.tormelin.advertise.AdContent
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseCallback
import com.tormelin.advertise.AdvertiseError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdLoader {
    fun loadAd(
        context: Context?, adUnitId: String?, bundle: Bundle?,
        callback: AdvertiseCallback<AdContent>?
    ): Boolean {
        // False is returned only for a missing context. A failure inside load, including a null
        // adUnitId hitting the !!, is printed and still returns true.
        if (context == null) {
            return false
        }
        val adRequestBuilder = AdManagerAdRequest.Builder()
        ContentUrlHelper.setupRequest(context, adRequestBuilder, bundle)
        val adRequest = adRequestBuilder.build()
        try {
            RewardedAd.load(context, adUnitId!!, adRequest, RewardedLoadCallback(bundle, adUnitId, callback))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return true
    }

    private class RewardedLoadCallback(
        private val bundle: Bundle?,
        private val adUnitId: String,
        private val callback: AdvertiseCallback<AdContent>?
    ) : RewardedAdLoadCallback() {
        /**
         * The failure is tracked even when callback is null; the error object is built only if
         * there is a callback to receive it.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            AdmobAnalytics.trackAdLoadFail(bundle, adError, adUnitId, callback)
            if (callback != null) {
                val ae = AdvertiseError(
                    AdSdkType.ADMOB,
                    AdType.REWARDED_VIDEO,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    adError.getCode(),
                    adError.getMessage(),
                    adError.getResponseInfo()
                )
                callback.onAdError(ae)
            }
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            AdmobAnalytics.trackAdLoadSuccess(
                bundle,
                rewardedAd.getAdUnitId(),
                rewardedAd.getResponseInfo(),
                callback
            )
            // The wrapper takes the adUnitId that was requested, not the one read back from
            // rewardedAd, and the shared sdkKey as its app id.
            val rewardedVideoAd = AdmobRewardVideoAd2(
                AdSdkType.ADMOB,
                AdType.REWARDED_VIDEO,
                AdmobHelper.sdkKey,
                adUnitId,
                rewardedAd
            )
            callback!!.onAdLoad(rewardedVideoAd)
        }
    }
}
