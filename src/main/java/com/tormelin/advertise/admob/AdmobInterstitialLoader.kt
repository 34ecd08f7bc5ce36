/*
 * Loads one AdMob interstitial and reports the outcome through an AdvertiseCallback. The request
 * builder first passes through ContentUrlHelper.applyContentUrl with the context and extras. On
 * success the SDK ad is wrapped in an AdmobRewardVideoAd carrying the SDK type, interstitial type,
 * unit id and sdk key, then handed to onAdLoad and tracked. On failure the error is tracked and
 * reported as an AdvertiseError.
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdmobInterstitialLoader  {
    fun loadInterstitial(
        context: Context?,
        adId: String?,
        extras: Bundle?,
        advertiseCallback: AdvertiseCallback<AdContent>?
    ): Boolean {
        val builder = AdRequest.Builder()
        ContentUrlHelper.applyContentUrl(context, builder, extras)
        val adRequest = builder.build()

        // A null context or adId makes the force-unwraps throw inside this try. The stack trace is
        // printed and true is still returned, without calling the callback.
        try {
            InterstitialAd.load(context!!, adId!!, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The callback runs before the load-success analytics, so tracking happens
                    // after any work onAdLoad does synchronously.
                    advertiseCallback?.onAdLoad(
                        AdmobRewardVideoAd().also {
                            it.adSdkType = AdSdkType.ADMOB
                            it.adType = AdType.INTERSTITIAL
                            it.adUnitId = adId
                            it.appId = AdmobHelper.sdkKey
                            it.interstitialAd = interstitialAd
                        }

                    )
                    AdmobAnalytics.trackAdLoadSuccess(
                        extras,
                        interstitialAd.adUnitId,
                        interstitialAd.responseInfo,
                        advertiseCallback
                    )
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AdmobAnalytics.trackAdLoadFail(extras, loadAdError, adId, advertiseCallback)
                    advertiseCallback?.onAdError(
                        AdvertiseError(
                            AdSdkType.ADMOB,
                            AdType.INTERSTITIAL,
                            AdmobHelper.sdkKey,
                            adId,
                            loadAdError.code,
                            loadAdError.message,
                            loadAdError.responseInfo
                        )
                    )
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // True is returned in every case; the real result arrives only through the callback.
        return true
    }
}
