/*
 * Binds a native ad result into this wrapper view and releases it on dispose. showAd must run
 * after the view is attached: with no parent or a destroyed activity, it releases the ad instead
 * of binding it.
 */
package com.tormelin.advertise.admob.view

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.tormelin.ActivityResolver
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.AdvertiseWrapperView

@Deprecated("废弃， 原生广告， 统一以广告对象式返回")
class NativeAdWrapView(context: Context) : AdvertiseWrapperView(context) {
    private var nativeAd: AdvertiseResult? = null

    fun showAd(ad: AdvertiseResult?, bundle: Bundle?) {
        // Only bind while attached to a live activity; otherwise release the ad right away
        if (ad == null || parent == null || ActivityResolver.isActivityDestroyed(this)) {
            ad?.release()
            return
        }

        nativeAd = ad
        ad.bindView(this, bundle, null)
    }

    override fun dispose() {
        nativeAd?.release()
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
        // Cleared so a repeated dispose has nothing left to release.
        nativeAd = null
    }

    override fun onStyleChange(style: Int) {
    }
}
