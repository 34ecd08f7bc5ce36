/*
 * Loads TopOn native ads through one shared load path and hands them either to a caller's listener
 * (request) or to a listener that puts them into a given container (config). The load attaches
 * impression and click forwarding before the loaded ad is wrapped as a TopOnNativeAd. That wrapper
 * renders itself through TopOnTemplateView and frees the SDK ad on release. ViewBinder fills a
 * native layout from the ad material and tells the SDK which views take clicks.
 */
package com.tormelin.advertise.toponadvertise

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.AdvertiseViewResult
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.toponadvertise.view.TopOnTemplateView
import java.lang.ref.WeakReference

/** TopOn native ads: loaded for a caller, or loaded and put into a container. */
class TopOnNativeImpl {

    /**
     * Returns false for a null context or an empty id, without any callback. On load, the callback
     * first gets the SDK, type and ids, then the ad object itself, the latter only when it is a
     * NormalAdvertiseListener.
     */
    fun request(context: Context?, adId: String?, extra: Bundle?, callback: AdListener<AdvertiseViewResult>?): Boolean {
        if (context == null || adId.isNullOrEmpty()) {
            return false
        }
        load(context, adId, callback) { ad ->
            callback?.onAdLoad(AdSdkType.TOP_ON, AdType.NATIVE, ad.appId, adId)
            @Suppress("UNCHECKED_CAST")
            (callback as? NormalAdvertiseListener<AdvertiseViewResult>)?.onAdLoad(ad)
        }
        return true
    }

    fun config(container: ViewGroup?, adId: String?, expand: Bundle?, callback: AdListener<*>?): Boolean {
        if (container == null || adId.isNullOrEmpty()) {
            return false
        }
        // The container is held weakly, so the pending load does not keep a discarded view tree
        // alive; the same listener gets the SDK events and the loaded ad.
        val listener = ConfigAdvertiseNormalAdvertiseListener(WeakReference(container), callback, expand)
        load(container.context, adId, listener) { ad -> listener.onAdLoad(ad) }
        return true
    }

    private fun load(context: Context, adId: String, listener: AdListener<*>?, onLoaded: (TopOnNativeAd) -> Unit) {
        // Read once per load, so every event of this ad carries the app id set at request time.
        val appId = TopOnSdkConfig.getAppId()
        // A nullable var so the network listener can reach the ATNative it is passed to; it is
        // assigned before makeAdRequest runs.
        var atNative: ATNative? = null
        atNative = ATNative(context, adId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                val nativeAd = atNative?.nativeAd ?: return
                nativeAd.setNativeEventListener(object : ATNativeEventListener {
                    override fun onAdImpressed(view: ATNativeAdView?, entity: ATAdInfo?) {
                        listener?.onAdExposure(AdSdkType.TOP_ON, AdType.NATIVE, appId, adId)
                        // The paid event needs the impression info; without it only the exposure
                        // is reported. For example, a publisher revenue of 0.5 becomes 500000
                        // valueMicros.
                        entity?.let {
                            listener?.onPayEvent(AdSdkType.TOP_ON, AdType.NATIVE, appId, adId, TopOnSdkConfig.ImpressionDataMapper.map(it, AdType.NATIVE))
                        }
                    }

                    override fun onAdClicked(view: ATNativeAdView?, entity: ATAdInfo?) {
                        listener?.onADClicked(AdSdkType.TOP_ON, AdType.NATIVE, appId, adId)
                    }

                    override fun onAdVideoStart(view: ATNativeAdView?) {
                    }

                    override fun onAdVideoEnd(view: ATNativeAdView?) {
                    }

                    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
                    }
                })
                // The event listener is attached before the ad is handed on, so impressions from a
                // later render reach the caller.
                onLoaded(TopOnNativeAd(nativeAd, appId, adId))
            }

            override fun onNativeAdLoadFail(adError: AdError?) {
                // An error without a numeric code is reported as ERROR_NO_FILL by toError.
                listener?.onAdError(TopOnSdkConfig.toError(AdType.NATIVE, adId, adError))
            }
        })
        atNative.makeAdRequest()
    }

    /** A loaded native ad; it is shown in a TopOnTemplateView and kept for an hour at most. */
    private class TopOnNativeAd(private val nativeAd: NativeAd, appId: String?, adId: String) : AdvertiseViewResult() {
        /**
         * Time elapsed since boot, so a change of the wall clock does not shift the expiry.
         */
        private val loadTime = SystemClock.elapsedRealtime()
        private var templateView: TopOnTemplateView? = null

        init {
            adSdkType = AdSdkType.TOP_ON
            adType = AdType.NATIVE
            this.appId = appId
            adUnitId = adId
        }

        /**
         * Expired once more than an hour has passed: an ad loaded at 1,000,000 ms is still valid
         * at 4,600,000 and expired at 4,600,001.
         */
        override fun isExpired(): Boolean = SystemClock.elapsedRealtime() - loadTime > 3600_000L

        /**
         * The extras and listener are not used. Views already in the container are removed, the
         * SDK ad view is added, and the template binds the ad into it; a null container does
         * nothing.
         */
        override fun render(container: ViewGroup?, extras: Bundle?, listener: NormalAdvertiseListener<AdvertiseResult>?) {
            container ?: return
            val adView = ATNativeAdView(container.context)
            val template = TopOnTemplateView(container.context)
            container.removeAllViews()
            container.addView(adView)
            template.bindAd(container, nativeAd, adView, ATNativePrepareInfo())
            templateView = template
        }

        override fun release() {
            // After a render, cleanup goes through the template view's dispose and the reference
            // is cleared; an ad that was never rendered is destroyed here directly.
            val template = templateView
            if (template != null) {
                template.dispose()
                templateView = null
            } else {
                nativeAd.destory()
            }
        }
    }

    /** Fills a native ad layout with the ad's texts and media and names its clickable views. */
    object ViewBinder {
        @JvmStatic
        fun bind(context: Context, inflateParent: ViewGroup?, material: ATNativeMaterial, view: View, prepareInfo: ATNativePrepareInfo?) {
            // Each view is looked up by id and may be missing from the layout; a missing one is
            // skipped, and the rating bar is set only when the material has a star rating.
            val title = view.findViewById<TextView?>(R.id.primary)
            val body = view.findViewById<TextView?>(R.id.body)
            val cta = view.findViewById<TextView?>(R.id.cta)
            title?.text = material.title
            body?.text = material.descriptionText
            cta?.text = material.callToActionText
            material.starRating?.let { view.findViewById<RatingBar?>(R.id.rating_bar)?.rating = it.toFloat() }
            val media = view.findViewById<ViewGroup?>(R.id.media_view)
            // The media view is requested at the container's current width, which is 0 before the
            // container has been laid out.
            val mediaView = media?.let { material.getAdMediaView(it, it.width) }
            if (media != null && mediaView != null) {
                media.removeAllViews()
                media.addView(mediaView)
            }
            prepareInfo?.apply {
                setParentView(view)
                setTitleView(title)
                setDescView(body)
                setCtaView(cta)
                // Missing views are dropped from the click list; the root view is always in it, so
                // the whole layout takes clicks.
                setClickViewList(listOfNotNull<View>(title, body, cta, view))
            }
        }
    }
}
