/*
 * Wraps a loaded AdMob NativeAd as an AdvertiseResult. render builds or reuses the ad view and
 * attaches it to a container, and it saves the listener. The notify methods then pass click,
 * close, exposure and paid events to that listener with the shared AdvertiseInfo. setNativeAd
 * supplies the SDK ad that render draws from. Expiry combines the ad's age since construction with
 * a guard window counted from the first render. destroy detaches the view, disposes it, and then
 * destroys the SDK ad.
 */
package com.tormelin.advertise.admob

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.tormelin.advertise.AdDisposable
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.changdulib.LogHelper
import app.config.AppConfig
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd

class AdmobNativeAd(adSdkType: AdSdkType, adType: AdType, appId: String, adUnitId: String) : AdvertiseResult() {
    private var nativeAd: NativeAd? = null
    private var toastShown = false
    private var adView: View? = null
    private var listener: NormalAdvertiseListener<AdvertiseResult>? = null
    var adData: AdvertiseInfo? = null
    /**
     * Set when the object is constructed, not when setNativeAd runs, so ad age is counted from
     * construction.
     */
    var loadTime: Long = System.currentTimeMillis()
    var firstShowTime: Long = 0L

    /**
     * Companion vars are shared by every instance, so changing them changes isExpired for all
     * native ads at once.
     */
    companion object {
        /**
         * 广告过期时间
         * 4 hours
         */
        var expiryMillis = 4 * 60 * 60 * 1000L

        /**
         * 首次展示后的广告保护时间
         * 15 mins
         */
        var shownGuardMillis = 15 * 60 * 1000L
    }

    init {
        this.adSdkType = adSdkType
        this.adType = adType
        this.appId = appId
        this.adUnitId = adUnitId
        firstShowTime = 0L
    }

    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        this.mediationAdapterName = nativeAd.responseInfo?.mediationAdapterClassName
    }

    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()

        // Example: an ad loaded at time t is expired at t+4h+1ms whatever happened. If it was
        // first shown at t+1h, it expires at t+1h15m+1ms.
        if (now - this.loadTime > expiryMillis) {
            return true // 超过 4h 就过期
        }

        // 首次展示后超过保护时间即过期
        return firstShowTime > 0 && now - firstShowTime > shownGuardMillis
    }

    override fun destroy() {
        // 1. 移除 adView
        val parent = adView?.parent
        // The view is taken out of its parent before it is disposed, so the container holds no
        // reference to a torn-down view.
        if (parent is ViewGroup) {
            parent.removeView(adView)
        }
        destroyNativeAd()
    }

    private fun destroyNativeAd() {
        // 2. 释放 SDK 内部 view
        (adView as? AdDisposable)?.dispose()
        adView = null

        // 3. 销毁 SDK NativeAd
        nativeAd?.apply {
            // The paid listener is cleared before destroy, so no paid callback reaches this
            // wrapper after teardown.
            setOnPaidEventListener(null)
            destroy()
            nativeAd = null
        }
    }

    override fun render(
        viewGroups: ViewGroup?, bundle: Bundle?, listener: NormalAdvertiseListener<AdvertiseResult>
    ) {
        if (viewGroups == null) return
        adData = AdvertiseInfo(this)
        this.listener = listener
        // Only the first render sets firstShowTime, so later renders do not restart the guard
        // window.
        if (this.firstShowTime == 0L) {
            this.firstShowTime = System.currentTimeMillis()
        }

        val isPortrait = bundle?.getBoolean("ADVERTISE_PORTRAIT", false) ?: false
        val source = bundle?.getString("KEY_SOURCE", "") ?: ""

        // 避免重复 addView 问题
        val view = adView
        // On a re-render the existing view is moved: it is removed from its old parent and added
        // again below. A new view is only built when adView is null. If building it throws, adView
        // stays null, nothing is added, and the next render tries again.
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(adView)
        } else {
            try {
                adView = AdmobNativeImpl.createViewWithSource(viewGroups.context, nativeAd, isPortrait, source)
            } catch (e: Exception) {
                LogHelper.logException(e)
            }
        }

        adView?.let {
            // The view fills the given container.
            viewGroups.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // debug toast
        if (!toastShown && AppConfig.isDebug) {
            Toast.makeText(viewGroups.context, nativeAd!!.responseInfo!!.mediationAdapterClassName, Toast.LENGTH_SHORT).show()
            toastShown = true
        }
    }

    fun notifyClicked() {
        listener?.onADClicked(adData)
    }

    fun notifyClose() {
        listener?.onAdClose(adData)
    }

    fun notifyExposure() {
        listener?.onAdExposure(adData)
    }

    fun notifyPayEvent(adValue: AdValue) {
        // adData is null until render runs. After that, the paid-event parameters are stored on
        // adData.extras, and the same AdvertiseInfo is handed to onPayEvent.
        val extras = adData.apply {
            val map = AdmobHelper.buildPaidEventParams(adData, adValue, nativeAd?.responseInfo)
            this?.extras = map
        }
        this.listener?.onPayEvent(extras)
    }
}
