/*
 * Wraps an optional AdMob banner view in the shared ad wrapper and tears it down on dispose.
 */
package com.tormelin.advertise.admob.view

import android.content.Context
import com.tormelin.advertise.AdvertiseWrapperView
import com.google.android.gms.ads.AdView

class BannerAdWrapView(context: Context, private val adView: AdView?) : AdvertiseWrapperView(context) {
    init {
        adView?.let { addView(it) }
    }

    /**
     * Does nothing when no banner was given.
     */
    override fun dispose() {
        adView?.let { ad ->
            ad.setOnPaidEventListener(null)
            ad.destroy()
            removeAllViews()
        }
    }

    override fun onStyleChange(style: Int) {
    }
}
