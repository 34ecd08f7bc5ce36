/*
 * Builds an ATBannerView for a TopOn placement, starts its load, and maps the banner listener onto
 * the app's AdListener: load, failure, click, show and pay go to the callback, and a close removes
 * and destroys the view. Auto-refreshes count as new shows.
 */
package com.tormelin.advertise.toponadvertise

import android.os.Bundle
import android.view.ViewGroup
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import java.lang.ref.WeakReference

/**
 * Loads a TopOn banner and puts it into the container once loaded. The container is held weakly;
 * if it is gone by then, the banner is destroyed.
 */
class BannerAdImpl {

    /**
     * Returns false and creates nothing when the container is null or the placement id is null or
     * empty; true only means the load was started, and the outcome comes through the callback.
     */
    fun config(container: ViewGroup?, adId: String?, expand: Bundle?, callback: AdListener<*>?): Boolean {
        if (container == null || adId.isNullOrEmpty()) {
            return false
        }
        val appId = TopOnSdkConfig.getAppId()
        val type = AdType.BANNER
        // The listener captures only this weak reference, so a pending load does not keep a
        // discarded container alive.
        val ref = WeakReference(container)
        val bannerView = ATBannerView(container.context)
        bannerView.setPlacementId(adId)
        bannerView.setBannerAdListener(object : ATBannerListener {
            override fun onBannerLoaded() {
                val parent = ref.get()
                if (parent == null) {
                    bannerView.destroy()
                    return
                }
                // The container is cleared first, so after the load it holds only this banner.
                parent.removeAllViews()
                parent.addView(bannerView)
                callback?.onAdLoad(AdSdkType.TOP_ON, type, appId, adId)
            }

            override fun onBannerFailed(adError: AdError?) {
                // The view is destroyed on failure, so a later attempt needs a new config call.
                bannerView.destroy()
                callback?.onAdError(TopOnSdkConfig.toError(type, adId, adError))
            }

            override fun onBannerClicked(entity: ATAdInfo?) {
                callback?.onADClicked(AdSdkType.TOP_ON, type, appId, adId)
            }

            override fun onBannerShow(entity: ATAdInfo?) {
                callback?.onAdExposure(AdSdkType.TOP_ON, type, appId, adId)
                entity?.let {
                    callback?.onPayEvent(AdSdkType.TOP_ON, type, appId, adId, TopOnSdkConfig.ImpressionDataMapper.map(it, type))
                }
            }

            override fun onBannerClose(entity: ATAdInfo?) {
                ref.get()?.removeView(bannerView)
                bannerView.destroy()
            }

            override fun onBannerAutoRefreshed(entity: ATAdInfo?) {
                // Reuses onBannerShow, so each refresh reports another exposure and, when ad info
                // is given, another pay event.
                onBannerShow(entity)
            }

            override fun onBannerAutoRefreshFail(adError: AdError?) {
            }
        })
        bannerView.loadAd()
        return true
    }
}
