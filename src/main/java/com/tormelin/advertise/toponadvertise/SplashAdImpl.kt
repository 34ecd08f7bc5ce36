/*
 * Starts a TopOn splash load for an ad id. When the SDK reports the ad loaded in time, it tells
 * the caller, puts the ad and its callback in TopOnSplashActivity's static fields, and starts that
 * activity. Timeouts and no-fill become AdvertiseError callbacks. The request call returns as soon
 * as the load has started, and every later outcome arrives through the SDK listener.
 */
package com.tormelin.advertise.toponadvertise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.RewardVediolAdvertiseListener
import com.tormelin.advertise.toponadvertise.act.TopOnSplashActivity

/** Loads a TopOn splash ad and shows it in TopOnSplashActivity once loaded. */
class SplashAdImpl {

    /**
     * Returns false, with no callback, for a null context or an empty id; true only means the load
     * was started.
     */
    fun request(context: Context?, adId: String?, extra: Bundle?, callback: AdListener<AdResult>?): Boolean {
        if (context == null || adId.isNullOrEmpty()) {
            return false
        }
        // Declared before the SDK object exists so the listener below can read it; by the time a
        // load callback arrives it holds the ad.
        var splashAd: ATSplashAd? = null
        splashAd = ATSplashAd(context.applicationContext, adId, object : SplashAdListener() {
            override fun onAdLoaded(isTimeout: Boolean) {
                // A load flagged as timed out is dropped: no onAdLoad and no activity start.
                if (isTimeout) return
                val ad = splashAd ?: return
                callback?.onAdLoad(AdSdkType.TOP_ON, AdType.SPLASH, TopOnSdkConfig.getAppId(), adId)
                // Both static fields are set before startActivity, so they are filled by the time
                // the activity is created.
                TopOnSplashActivity.splashAd = SplashAdHolder(ad, adId, extra, callback)
                TopOnSplashActivity.rewardListener = callback as? RewardVediolAdvertiseListener
                val intent = Intent(context, TopOnSplashActivity::class.java)
                // Starting an activity from a context that is not an activity, such as the
                // application, needs a new task.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }

            override fun onAdLoadTimeout() {
                callback?.onAdError(
                    AdvertiseError(
                        AdSdkType.TOP_ON, AdType.SPLASH, TopOnSdkConfig.getAppId(), adId,
                        AdvertiseError.ERROR_TIMEOUT, "splash load timeout"
                    )
                )
            }

            override fun onNoAdError(adError: AdError?) {
                callback?.onAdError(TopOnSdkConfig.toError(AdType.SPLASH, adId, adError))
            }
        })
        splashAd.loadAd()
        return true
    }
}
