/*
 * Routes ad events to a target view, held weakly, and to an optional caller listener. A loaded
 * result is bound into the view with the Bundle, or disposed if the view has been collected.
 * Click, pay and exposure events are forwarded only when the caller's listener is a
 * NormalAdvertiseListener, while errors are passed on with no type check.
 */
package com.tormelin.advertise.toponadvertise

import android.os.Bundle
import android.view.ViewGroup
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.NormalAdvertiseListener
import java.lang.ref.WeakReference

/**
 * Holding the view through a WeakReference keeps this listener from retaining a discarded screen
 * while an ad loads.
 */
internal class ConfigAdvertiseNormalAdvertiseListener(
    private val viewGroupWeakReference: WeakReference<ViewGroup?>,
    private val adListener: AdListener<*>?,
    private val data: Bundle?
) : NormalAdvertiseListener<AdvertiseResult> {

    override fun onADClicked(
        adSdkType: AdSdkType,
        adType: AdType,
        adAppId: String,
        adUnitId: String
    ) {
        // A plain AdListener has no click callback, so it is skipped here.
        if (adListener is NormalAdvertiseListener<*>) {
            adListener.onADClicked(adSdkType, adType, adAppId, adUnitId)
        }
    }

    override fun onAdLoad(advertiseResult: AdvertiseResult) {
        // The target view is gone, so the loaded ad is released instead of shown
        val viewGroup = viewGroupWeakReference.get() ?: kotlin.run {
            advertiseResult.dispose()
            return
        }
        // The caller hears of the load before bindView runs, so its callback precedes the ad being
        // placed in the view.
        adListener?.onAdLoad(advertiseResult.adSdkType, advertiseResult.adType, advertiseResult.adAppId, advertiseResult.adUnitId)
        // The data Bundle may be null and goes to bindView unchanged.
        advertiseResult.bindView(viewGroup, data)
    }

    override fun onAdError(error: AdError) {
        adListener!!.onAdError(error)
    }

    override fun onPayEvent(
        adSdkType: AdSdkType,
        adType: AdType,
        adAppId: String,
        adUnitId: String,
        payMessage: MutableMap<*, *>
    ) {
        if (adListener is NormalAdvertiseListener<*>) {
            adListener.onPayEvent(adSdkType, adType, adAppId, adUnitId, payMessage)
        }
    }

    override fun onAdExposure(
        adSdkType: AdSdkType,
        adType: AdType,
        adAppId: String,
        adUnitId: String
    ) {
        if (adListener is NormalAdvertiseListener<*>) {
            adListener.onAdExposure(adSdkType, adType, adAppId, adUnitId)
        }
    }
}
