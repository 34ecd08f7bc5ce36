/*
 * Shows an already loaded AdMob InterstitialAd and maps its full-screen events onto a
 * RewardVediolAdvertiseListener. show installs a RewardFullScreenCallback, immersive mode and a
 * paid listener on the ad, then displays it. The callback and the paid listener share one
 * AdvertiseInfo, so paid params set on it accompany the later events. The ad never reports itself
 * expired.
 */
package com.tormelin.advertise.admob

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.tormelin.advertise.AbstractRewardedAdvertise
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.RewardVediolAdvertiseListener
import app.config.AppConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdmobRewardVideoAd : AbstractRewardedAdvertise() {
    /**
     * Must be set before show and before any callback fires, since every use force-unwraps it.
     */
    var interstitialAd: InterstitialAd? = null

    override fun isExpired(): Boolean = false

    override fun show(
        activity: Activity,
        extras: Bundle,
        listener: RewardVediolAdvertiseListener
    ) {
        // Debug builds toast the mediation adapter class name before showing.
        if (AppConfig.isDebugMode) {
            Toast.makeText(
                activity,
                interstitialAd!!.responseInfo.mediationAdapterClassName,
                Toast.LENGTH_SHORT
            ).show()
        }

        val adData = AdvertiseInfo(this)
        // The callbacks and the paid listener are registered before show is called so that they
        // are in place when the ad appears.
        interstitialAd!!.fullScreenContentCallback =
            RewardFullScreenCallback(listener, adData, extras, this)
        interstitialAd!!.setImmersiveMode(true)
        interstitialAd!!.setOnPaidEventListener { adValue ->
            AdmobAnalytics.trackAdOpenSuccess(
                extras,
                interstitialAd!!.adUnitId,
                adValue,
                interstitialAd!!.responseInfo,
                listener
            )
            adData.paidEventParams = AdmobHelper.buildPaidEventParams(
                adData, adValue,
                interstitialAd!!.responseInfo
            )
            listener.onPayEvent(adData)
        }

        // Errors thrown by show are printed and swallowed, and the listener is not told.
        try {
            interstitialAd!!.show(activity)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private class RewardFullScreenCallback(
        private val listener: RewardVediolAdvertiseListener,
        private val adData: AdvertiseInfo,
        private val extras: Bundle?,
        private val rewardAd: AdmobRewardVideoAd
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            listener.onADClicked(adData)
        }

        /**
         * Every dismissal grants the reward first and then reports close, with no check of how
         * long the ad was shown.
         */
        override fun onAdDismissedFullScreenContent() {
            AdmobAnalytics.trackAdClose(extras, rewardAd.adUnitId, rewardAd.interstitialAd!!.responseInfo, listener)
            listener.onAdReward(adData)
            listener.onAdClose(adData)
        }

        /**
         * The message passed on is adError.toString(), and the AdError itself goes in the last
         * argument.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            AdmobAnalytics.trackAdOpenFail(extras, rewardAd.adUnitId, rewardAd.interstitialAd!!.responseInfo, adError, listener)
            listener.onAdError(
                AdvertiseError(
                    AdSdkType.ADMOB, AdType.INTERSTITIAL, AdmobHelper.sdkKey,
                    rewardAd.adUnitId, adError.code, adError.toString(), adError
                )
            )
        }

        override fun onAdShowedFullScreenContent() {
            listener.onAdExposure(adData)
        }
    }
}
