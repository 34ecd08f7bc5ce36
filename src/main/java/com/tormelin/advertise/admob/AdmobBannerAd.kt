/*
 * Wraps one banner AdView as an AdvertiseResult and relays its SDK events to a
 * NormalAdvertiseListener. The loader calls attachAdView and routes load, impression, click, close
 * and paid callbacks into the notify methods. show puts the view into a container and stores the
 * listener and extras that those methods then read. Expiry is judged from loadTime and
 * exposureTime against the shared companion limits, and release detaches and destroys the view.
 */
package com.tormelin.advertise.admob

import android.os.Bundle
import android.view.ViewGroup
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.NormalAdvertiseListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdmobBannerAd(adSdkType: AdSdkType, adType: AdType, appId: String, adUnitId: String) : AdvertiseResult() {

    var extras: Bundle? = null
    var adData: AdvertiseInfo? = null
    /** Timestamp when this ad object was created. */
    var loadTime = System.currentTimeMillis()
    /** Timestamp of the first exposure. 0 = never shown. */
    var exposureTime = 0L
    /**
     * Null until attachAdView and again after release; show and notifyLoaded return early while it
     * is null.
     */
    private var adView: AdView? = null
    /**
     * Set only by show, so events that arrive before the first show reach no listener.
     */
    private var listener: NormalAdvertiseListener<AdvertiseResult>? = null

    init {
        this.adSdkType = adSdkType
        this.appId = appId
        this.adUnitId = adUnitId
        this.adType = adType
    }

    /**
     * Clearing the paid listener before destroy stops further notifyPaid calls, and nulling the
     * field makes a repeat call do nothing.
     */
    private fun releaseAdView() {
        adView?.let {
            it.setOnPaidEventListener(null)
            it.destroy()
            adView = null
        }
    }

    override fun release() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        releaseAdView()
    }

    /**
     * With the defaults, an ad that is never shown expires once more than 14,400,000 ms have
     * passed since loadTime. An ad first shown one hour after loading expires 900,000 ms after
     * that show, long before the four-hour limit.
     */
    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()
        if (now - loadTime > expiryMs) return true
        if (exposureTime > 0L && now - exposureTime > idleTimeoutMs) return true
        return false
    }

    fun attachAdView(adView: AdView) {
        this.adView = adView
        mediationAdapterClassName = adView.responseInfo?.mediationAdapterClassName
    }

    override fun show(
        adContainer: ViewGroup?,
        extras: Bundle?,
        listener: NormalAdvertiseListener<AdvertiseResult>
    ) {
        // A null container returns before extras or the listener are stored, while a missing view
        // returns after extras are stored.
        if (adContainer == null) return
        this.extras = extras
        if (adView == null) return
        adData = AdvertiseInfo(this)
        this.listener = listener
        // Only the first show sets exposureTime, so the idle timeout counts from the first
        // exposure and not from later re-shows.
        if (exposureTime == 0L) exposureTime = System.currentTimeMillis()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        // The view is detached from its earlier parent on the previous line because Android throws
        // when adding a child that already has a parent.
        adContainer.addView(adView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    fun notifyLoaded() {
        val adView = this.adView ?: return
        mediationAdapterClassName = adView.responseInfo?.mediationAdapterClassName
        val updated = AdvertiseInfo(this)
        adData = updated
        listener?.onAdLoaded(updated)
        AdmobAnalytics.trackAdLoadSuccess(extras, adUnitId, this.adView?.responseInfo, listener)
    }

    fun notifyLoadFailed(adError: LoadAdError) {
        AdmobAnalytics.trackAdLoadFail(extras, adError, adUnitId, listener)
        listener?.onAdError(AdvertiseError(
            AdSdkType.ADMOB, AdType.BANNER, AdmobHelper.sdkKey, adUnitId,
            adError.code, adError.message, adError.responseInfo
        ))
    }

    /** Fires onAdExposure. */
    fun notifyImpression() {
        listener?.onAdExposure(adData)
    }

    fun notifyClicked() {
        listener?.onADClicked(adData)
    }

    fun notifyClosed() {
        listener?.onAdClose(adData)
    }

    fun notifyPaid(adValue: AdValue) {
        val data = adData
        val params = AdmobHelper.buildPaidEventParams(data, adValue, adView?.responseInfo)
        data?.paidEventParams = params
        listener?.onPayEvent(data)
        AdmobAnalytics.trackAdOpenSuccess(extras, adUnitId, adValue, adView?.responseInfo, listener)
    }

    companion object {
        /** Banner expires 4 hours after loadTime. */
        var expiryMs: Long = 4 * 60 * 60 * 1000L
        /**
         * Once the banner was exposed, treat it expired after
         * this many ms from the first exposure. Default: 15 minutes.
         */
        var idleTimeoutMs: Long = 15 * 60 * 1000L
    }
}
