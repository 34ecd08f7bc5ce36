/*
 * Holds one loaded RewardedAd and shows it at most once. show2 checks that the ad is present and
 * not yet shown. It then installs a full-screen callback and a paid-event listener, and starts the
 * ad with a reward callback. Each stage reports to the listener and to AdmobAnalytics with the
 * same param Bundle, so analytics fields build up in that Bundle across events. Once show2 gets
 * past its checks, shown becomes true and isExpired returns true. destroy clears both SDK
 * callbacks and drops the ad reference.
 */
package com.tormelin.advertise.admob

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.tormelin.advertise.AbstractRewardedAdvertise
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.RewardVediolAdvertiseListener
import app.config.AppConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

class AdmobRewardVideoAd2(
    adSdkType: AdSdkType,
    adType: AdType,
    appId: String,
    adUnitId: String,
    rewardedAd: RewardedAd,
) : AbstractRewardedAdvertise() {
    var shown = false
    var rewardedAd: RewardedAd? = null
    var loadTime: Long

    init {
        this.adSdkType = adSdkType
        this.adType = adType
        this.appId = appId
        this.adUnitId = adUnitId
        this.rewardedAd = rewardedAd
        this.mediationAdapterName = rewardedAd.responseInfo?.mediationAdapterClassName
        this.loadTime = System.currentTimeMillis()
    }

    override fun destroy() {
        rewardedAd?.setFullScreenContentCallback(null)
        rewardedAd?.setOnPaidEventListener(null)
        rewardedAd = null
    }

    /**
     * An ad that has been shown counts as expired, and so does an ad loaded more than 4 hours ago.
     */
    override fun isExpired(): Boolean {
        // 已经显示了，判定为过期
        return shown || System.currentTimeMillis() - this.loadTime > 4 * 60 * 60 * 1000L
    }

    override fun show2(
        activity: Activity,
        param: Bundle?,
        listener: RewardVediolAdvertiseListener?,
    ) {
        // The local copy is null-checked once; the later code still reads the property again.
        val rewardedAd = this.rewardedAd
        if (rewardedAd == null) {
            listener?.onAdError(AdvertiseError(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, AdmobHelper.sdkKey, adUnitId, 9997, "mRewardedAd is null ", Exception("mRewardedAd is null ")))
            return
        }

        // A second show2 on the same object reports an error instead of showing again.
        if (shown) {
            listener?.onAdError(
                AdvertiseError(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, AdmobHelper.sdkKey, adUnitId, 9997, "illegal state  ,ad has showed", Exception("illegal state  ,ad has showed"))
            )
            return
        }
        if (AppConfig.isDebug) Toast.makeText(activity, rewardedAd!!.responseInfo.mediationAdapterClassName, Toast.LENGTH_SHORT).show()
        // This one AdvertiseInfo is shared by the full-screen callback, the paid listener and the
        // reward lambda. Extras set by the paid listener are therefore seen by events sent after
        // it.
        var advertiseInfo = AdvertiseInfo(this)
        rewardedAd!!.fullScreenContentCallback =
            RewardFullScreenCallback(listener, advertiseInfo, param, this)
        // On a paid event, the open-success analytics event is recorded with AD_VALUE first. Then
        // the paid parameters are attached to advertiseInfo and onPayEvent is called.
        this.rewardedAd!!.setOnPaidEventListener { adValue: AdValue ->
            AdmobAnalytics.trackAdOpenSuccess(param, this.rewardedAd!!.adUnitId, adValue, this.rewardedAd!!.responseInfo, listener)

            advertiseInfo.extras = AdmobHelper.buildPaidEventParams(advertiseInfo, adValue, this.rewardedAd!!.responseInfo)
            listener?.onPayEvent(advertiseInfo)
        }
        try {
            // The unit id and responseInfo are captured before show, so the reward lambda does not
            // read this.rewardedAd, which destroy may set to null.
            val rewardId = adUnitId
            val responseInfo = this.rewardedAd?.responseInfo
            this.rewardedAd!!.show(activity) {
                AdmobAnalytics.trackRewardEarn(param, rewardId, responseInfo, listener)
                val amount = it.amount
                val type = it.type
                listener?.onAdReward(advertiseInfo)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            listener?.onAdError(
                AdvertiseError(
                    AdSdkType.ADMOB,
                    AdType.REWARDED_VIDEO,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    999,
                    "show ad error:" + e.message,
                    Exception(e)
                )
            )
        }
        // shown is set whether or not show threw, so a failed show is not retried on this object.
        shown = true
    }

    /**
     * Keeps a reference back to the wrapper so it can read and clear the current rewardedAd when
     * the ad is dismissed or fails.
     */
    class RewardFullScreenCallback(
        private val listener: RewardVediolAdvertiseListener?,
        private val advertiseInfo: AdvertiseInfo,
        private val param: Bundle?,
        private val rewardVideoAd: AdmobRewardVideoAd2
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            listener?.onADClicked(advertiseInfo)
        }

        /**
         * Close is logged first. Then both SDK callbacks are cleared, so no further paid or
         * content events reach this listener, and onAdClose is called last.
         */
        override fun onAdDismissedFullScreenContent() {
            AdmobAnalytics.trackAdClose(param, rewardVideoAd.adUnitId, rewardVideoAd.rewardedAd!!.responseInfo, listener)
            rewardVideoAd.rewardedAd?.fullScreenContentCallback = null
            rewardVideoAd.rewardedAd?.setOnPaidEventListener(null)
            listener?.onAdClose(advertiseInfo)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            AdmobAnalytics.trackAdOpenFail(param, rewardVideoAd.adUnitId, rewardVideoAd.rewardedAd!!.responseInfo, adError, listener)
            // Passes on the SDK's error code and message, and the AdError itself, as the cause.
            listener?.onAdError(AdvertiseError(AdSdkType.ADMOB, AdType.REWARDED_VIDEO, AdmobHelper.sdkKey, rewardVideoAd.adUnitId, adError.code, adError.message, adError))
        }

        override fun onAdShowedFullScreenContent() {
            // Exposure is reported when the SDK says the full-screen ad has been shown.
            listener?.onAdExposure(advertiseInfo)
        }
    }
}
