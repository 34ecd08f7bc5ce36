/*
 * Creates AdMob banner AdViews and connects their SDK callbacks to the app's advertise callbacks
 * in two ways. The deprecated showBanner adds the view to a container at once and reports events
 * through a private AdListener working on a plain AdvertiseInfo. loadBanner instead builds an
 * AdmobBannerAd and forwards every SDK event and paid value into it. It hands that ad to the
 * callback before loading has finished and leaves placement to a later show call.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseCallback
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.AdvertiseUtils
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.admob.view.BannerAdWrapView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AdmobBannerImpl(@Suppress("UNUSED_PARAMETER") context: Context?) {
    private val sdkCode = 108285963
    private val slotCount = 5

    @Deprecated(" deprecated ")
    fun showBanner(
        adContainer: ViewGroup?,
        adId: String?,
        extras: Bundle?,
        advertiseCallback: AdvertiseCallback<*>?
    ): Boolean {
        // Only a null container yields false; otherwise true is returned whether or not the load
        // later succeeds.
        if (adContainer == null) return false

        AdvertiseUtils.clearChildViews(adContainer)

        val context = adContainer.context
        val adView = AdView(context)
        adView.setAdSize(AdSize.BANNER)
        adView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // adId is force-unwrapped, so a null id throws here instead of returning false.
        adView.adUnitId = adId!!

        val adData = AdvertiseInfo(
            AdSdkType.ADMOB,
            AdType.BANNER,
            AdmobHelper.sdkKey,
            adId
        )

        val bannerAdWrapView = BannerAdWrapView(context, adView)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        adContainer.addView(bannerAdWrapView, layoutParams)

        val adRequest = AdManagerAdRequest.Builder().build()
        // Exceptions thrown synchronously by loadAd are printed and swallowed, and the paid and ad
        // listeners below are still attached.
        try {
            adView.loadAd(adRequest)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The callback is only typed as AdvertiseCallback, so pay and exposure events reach it
        // only when it is also a NormalAdvertiseListener.
        adView.setOnPaidEventListener { adValue ->
            AdmobAnalytics.trackAdOpenSuccess(extras, adView.adUnitId, adValue, adView.responseInfo, advertiseCallback)
            adData.paidEventParams = AdmobHelper.buildPaidEventParams(adData, adValue, adView.responseInfo)
            (advertiseCallback as? NormalAdvertiseListener<*>)?.onPayEvent(adData)
        }
        adView.adListener = BannerAdListener(extras, adView, advertiseCallback, adData, adId)

        return true
    }

    /**
     * Always returns true. advertiseCallback only receives onAdLoad, and later load, failure and
     * show events go to the listener that show stores in the AdmobBannerAd.
     */
    fun loadBanner(
        context: Context,
        adId: String,
        extras: Bundle?,
        advertiseCallback: AdvertiseCallback<AdvertiseResult>?
    ): Boolean {
        val adData = AdmobBannerAd(AdSdkType.ADMOB, AdType.BANNER, AdmobHelper.sdkKey, adId)
        val adView = AdView(context)
        adView.setAdSize(AdSize.BANNER)
        adView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        adView.adUnitId = adId

        val adRequest = AdManagerAdRequest.Builder().build()
        try {
            adView.loadAd(adRequest)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The ad is handed to the callback right away; load and show events are routed through AdmobBannerAd.
        adView.setOnPaidEventListener { adValue -> adData.notifyPaid(adValue) }
        adView.adListener = ForwardingAdListener(adData)
        adData.attachAdView(adView)
        // onAdLoad fires before the SDK reports a load, so the ad may still fail. attachAdView
        // must come first so that show finds the view.
        advertiseCallback?.onAdLoad(adData)

        return true
    }

    /**
     * Used by showBanner: on load it writes the mediation adapter name into the shared adData, and
     * it passes that same instance to every callback.
     */
    private class BannerAdListener(
        private val extras: Bundle?,
        private val adView: AdView,
        private val advertiseCallback: AdvertiseCallback<*>?,
        private val adData: AdvertiseInfo,
        private val adId: String
    ) : AdListener() {
        override fun onAdLoaded() {
            AdmobAnalytics.trackAdLoadSuccess(
                extras,
                adView.adUnitId,
                adView.responseInfo,
                advertiseCallback
            )
            adData.mediationAdapterClassName =
                adView.responseInfo?.mediationAdapterClassName
            advertiseCallback?.onAdLoaded(adData)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            AdmobAnalytics.trackAdLoadFail(extras, adError, adId, advertiseCallback)
            advertiseCallback?.onAdError(
                AdvertiseError(
                    AdSdkType.ADMOB,
                    AdType.BANNER,
                    AdmobHelper.sdkKey,
                    adId,
                    adError.code,
                    adError.message,
                    adError.responseInfo
                )
            )
        }

        /**
         * Both onAdImpression and onAdOpened report onAdExposure, so one banner can report
         * exposure more than once.
         */
        override fun onAdImpression() {
            super.onAdImpression()
            (advertiseCallback as? NormalAdvertiseListener<*>)?.onAdExposure(adData)
        }

        override fun onAdClicked() {
            (advertiseCallback as? NormalAdvertiseListener<*>)?.onADClicked(adData)
        }

        override fun onAdClosed() {
            (advertiseCallback as? NormalAdvertiseListener<*>)?.onAdClose(adData)
        }

        override fun onAdOpened() {
            (advertiseCallback as? NormalAdvertiseListener<*>)?.onAdExposure(adData)
        }
    }

    /**
     * Used by loadBanner and only delegates, with the same mapping of opened and impression to
     * exposure; all bookkeeping lives in AdmobBannerAd.
     */
    private class ForwardingAdListener(private val bannerAd: AdmobBannerAd) : AdListener() {
        override fun onAdLoaded() = bannerAd.notifyLoaded()
        override fun onAdFailedToLoad(adError: LoadAdError) = bannerAd.notifyLoadFailed(adError)
        override fun onAdOpened() = bannerAd.notifyImpression()
        override fun onAdClicked() = bannerAd.notifyClicked()
        override fun onAdImpression() = bannerAd.notifyImpression()
        override fun onAdClosed() = bannerAd.notifyClosed()
    }

    companion object {
        private const val TAG = "AdmobBannerImpl"
    }
}
