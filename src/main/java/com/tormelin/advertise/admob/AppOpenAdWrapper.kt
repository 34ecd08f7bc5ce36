/*
 * Wraps a loaded AdMob app open ad as a rewarded-style advertise object that can be shown, checked
 * for expiry and released. show3 attaches a full-screen callback and a paid-event listener before
 * calling show. After that, SDK events reach the listener through AppOpenFullScreenCallback, and
 * revenue reaches it through onPaidEvent. Both paths share one AdvertiseInfo per show and read
 * appOpenAd back from the wrapper. For that reason, release must not run while the ad is still on
 * screen.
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
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenAdWrapper(
    adSdkType: AdSdkType, adType: AdType, appId: String, adUnitId: String,
    appOpenAd: AppOpenAd
) : AbstractRewardedAdvertise() {
    /**
     * Set to null by release; every later use in this class unwraps it with !!.
     */
    var appOpenAd: AppOpenAd? = null
    /**
     * Set when the object is built. isExpired measures the ad's age from this value.
     */
    var loadTime: Long = 0

    init {
        this.adSdkType = adSdkType
        this.appId = appId
        this.adUnitId = adUnitId
        this.adType = adType
        this.appOpenAd = appOpenAd
        // The mediation adapter name is copied at construction, so it stays available even after
        // release.
        val info: ResponseInfo? = appOpenAd.getResponseInfo()
        this.mediationAdapterClassName = if (info == null) null else info.mediationAdapterClassName
        this.loadTime = System.currentTimeMillis()
    }

    override fun release() {
        if (null != appOpenAd) {
            appOpenAd = null
        }
    }

    // Loaded app open ads expire after four hours
    override fun isExpired(): Boolean {
        // The limit is 14,400,000 ms. An ad loaded at time t reports expired from t + 14,400,001
        // ms onward.
        return (System.currentTimeMillis() - loadTime) > 1000 * 60 * 60 * 4
    }

    /**
     * This needs an ad that has not been released. The !! calls before the try would throw
     * straight to the caller instead of reaching listener.onAdError.
     */
    override fun show3(activity: Activity, bundle: Bundle, listener: RewardVediolAdvertiseListener) {
        if (AppConfig.debugMode) {
            Toast.makeText(
                activity,
                appOpenAd!!.getResponseInfo().getMediationAdapterClassName(),
                Toast.LENGTH_SHORT
            ).show()
        }

        val advertiseInfo = AdvertiseInfo(this)
        // Both callbacks are set before show, so the exposure, click, close and paid events of
        // this show reach the listener.
        appOpenAd!!.fullScreenContentCallback =
            AppOpenFullScreenCallback(listener, advertiseInfo, bundle, this)
        appOpenAd!!.setImmersiveMode(true)
        appOpenAd!!.onPaidEventListener =
            OnPaidEventListener { adValue: AdValue ->
                onPaidEvent(
                    bundle,
                    this,
                    listener,
                    advertiseInfo,
                    adValue
                )
            }
        // An exception thrown by show is reported to the listener with the fixed code 9999 and the
        // throwable attached.
        try {
            appOpenAd!!.show(activity)
        } catch (e: Throwable) {
            listener.onAdError(
                AdvertiseError(
                    AdSdkType.ADMOB,
                    AdType.SPLASH,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    9999,
                    e.message,
                    e
                )
            )
        }
    }

    /**
     * Forwards the SDK's full-screen events to the listener. For close and show failure, it first
     * tracks analytics using the unit id and response info taken from the wrapper.
     */
    private class AppOpenFullScreenCallback(
        private val listener: RewardVediolAdvertiseListener,
        private val advertiseInfo: AdvertiseInfo,
        private val bundle: Bundle?,
        private val wrapper: AppOpenAdWrapper
    ) :
        FullScreenContentCallback() {
        override fun onAdClicked() {
            listener.onADClicked(advertiseInfo)
        }

        override fun onAdDismissedFullScreenContent() {
            val adUnitId = this.wrapper.adUnitId
            // The ad is read back through the wrapper, so a release before dismissal would throw
            // here.
            val info = this.wrapper.appOpenAd!!.getResponseInfo()
            AdmobAnalytics.trackAdClose(bundle, adUnitId, info, listener)
            listener.onAdClose(advertiseInfo)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            val adUnitId = this.wrapper.adUnitId
            val info = this.wrapper.appOpenAd!!.getResponseInfo()
            AdmobAnalytics.trackAdOpenFail(bundle, adUnitId, info, adError, listener)
            val errInfo = AdvertiseError(
                AdSdkType.ADMOB,
                AdType.SPLASH,
                AdmobHelper.sdkKey,
                this.wrapper.adUnitId,
                adError.getCode(),
                adError.toString(),
                adError
            )
            listener.onAdError(errInfo)
        }

        override fun onAdShowedFullScreenContent() {
            listener.onAdExposure(advertiseInfo)
        }
    }

    companion object {
        /**
         * Each paid event records the open success together with its revenue. It then stores the
         * built parameter map on advertiseInfo before calling onPayEvent, so the listener can read
         * the parameters during that call.
         */
        private fun onPaidEvent(
            bundle: Bundle?, s: AppOpenAdWrapper?,
            listener: RewardVediolAdvertiseListener,
            advertiseInfo: AdvertiseInfo,
            adValue: AdValue
        ) {
            val appOpenAd = s!!.appOpenAd
            val adUnitId = appOpenAd!!.getAdUnitId()
            AdmobAnalytics.trackAdOpenSuccess(
                bundle,
                adUnitId,
                adValue,
                appOpenAd!!.getResponseInfo(),
                listener
            )
            advertiseInfo.paidEventParams = AdmobHelper.buildPaidEventParams(
                advertiseInfo,
                adValue,
                appOpenAd!!.getResponseInfo()
            )
            listener.onPayEvent(advertiseInfo)
        }
    }
}
