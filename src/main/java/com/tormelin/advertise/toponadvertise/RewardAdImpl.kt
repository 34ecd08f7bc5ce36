/*
 * Requests a TopOn rewarded video and shows it as soon as it loads when the context is an activity
 * that is not finishing. SDK events become AdListener calls; the close and reward events reach the
 * callback only when it also implements NormalAdvertiseListener or RewardVediolAdvertiseListener.
 */
package com.tormelin.advertise.toponadvertise

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * Loads a TopOn rewarded video and plays it as soon as it is loaded, when the request came from an
 * activity; its events go to the callback.
 */
class RewardAdImpl {

    /**
     * Returns false and starts nothing for a null context or an empty placement id; true only
     * means the load was started.
     */
    fun request(context: Context?, adId: String?, extra: Bundle?, callback: AdListener<AdResult>?): Boolean {
        if (context == null || adId.isNullOrEmpty()) {
            return false
        }
        val appId = TopOnSdkConfig.getAppId()
        val type = AdType.REWARDED_VIDEO
        // Built once and reused for the close and reward calls, which take an AdvertiseInfo rather
        // than the separate placement fields.
        val info = AdvertiseInfo(AdSdkType.TOP_ON, type, appId, adId)
        val ad = ATRewardVideoAd(context, adId)
        ad.setAdListener(object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                callback?.onAdLoad(AdSdkType.TOP_ON, type, appId, adId)
                // With a plain Context or a finishing activity the video loads but is never shown,
                // since nothing here keeps it for later.
                if (context is Activity && !context.isFinishing) {
                    ad.show(context)
                }
            }

            override fun onRewardedVideoAdFailed(adError: AdError?) {
                callback?.onAdError(TopOnSdkConfig.toError(type, adId, adError))
            }

            override fun onRewardedVideoAdPlayStart(entity: ATAdInfo?) {
                callback?.onAdExposure(AdSdkType.TOP_ON, type, appId, adId)
                entity?.let {
                    callback?.onPayEvent(AdSdkType.TOP_ON, type, appId, adId, TopOnSdkConfig.ImpressionDataMapper.map(it, type))
                }
            }

            override fun onRewardedVideoAdPlayEnd(entity: ATAdInfo?) {
            }

            // A failed play goes to onAdError just like a failed load, so the callback cannot tell
            // them apart by method.
            override fun onRewardedVideoAdPlayFailed(adError: AdError?, entity: ATAdInfo?) {
                callback?.onAdError(TopOnSdkConfig.toError(type, adId, adError))
            }

            override fun onRewardedVideoAdClosed(entity: ATAdInfo?) {
                (callback as? NormalAdvertiseListener<*>)?.onAdClose(info)
            }

            override fun onRewardedVideoAdPlayClicked(entity: ATAdInfo?) {
                callback?.onADClicked(AdSdkType.TOP_ON, type, appId, adId)
            }

            override fun onReward(entity: ATAdInfo?) {
                (callback as? RewardVediolAdvertiseListener)?.onAdReward(info)
            }
        })
        ad.load()
        return true
    }
}
