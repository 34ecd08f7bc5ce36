/*
 * Receives requests for the TOP_ON ad SDK type, starts the underlying ad SDKs once, and passes
 * each request to a helper for its ad format. init stores the application context and calls
 * checkToInitSDK. requestAdvertise and configAdvertise repeat that check before passing work to
 * the helpers, which exist only after start-up. While a GDPR source is set and reports that the
 * user is not subject to GDPR, start-up is withheld and both methods return false.
 */
package com.tormelin.advertise.toponadvertise

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.anythink.core.api.ATSDK
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.tormelin.MetaDataUtil
import com.tormelin.advertise.AdConfig
import com.tormelin.advertise.AdListener
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseApi
import com.tormelin.advertise.AdvertiseApiAdapter
import com.tormelin.advertise.AdvertiseViewResult
import com.tormelin.advertise.GdprDataUpdate
import com.google.auto.service.AutoService
import com.rixengine.api.AlxAdSDK
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AutoService generates the service registration for AdvertiseApi, so a ServiceLoader lookup of
 * AdvertiseApi can find and build this class.
 */
@AutoService(AdvertiseApi::class)
class TonOnAdvertiseImpl: AdvertiseApiAdapter() {

    companion object {
        private const val TAG = "AdvertiseImpl"
        private const val TOP_ON_APP_ID = "TOP_ON_APP_ID"
    }

    /**
     * Set only as the last step of initSdk, so true also means the four helper objects have been
     * created.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)


    /**
     * When null, checkToInitSDK starts the SDKs without any consent check.
     */
    private var gdprDataUpdate: GdprDataUpdate? = null

    override fun getSupportSdk() = AdSdkType.TOP_ON

    override fun setGDPRUpdate(gdprDataUpdate: GdprDataUpdate?) {
        this.gdprDataUpdate = gdprDataUpdate
    }

    /**
     * Returns whether the SDKs are running after the call: true once initialized; true after
     * starting them when no GDPR source is set or the user is subject to GDPR; otherwise false,
     * and nothing is started.
     */
    private fun checkToInitSDK(context: Context): Boolean {
        if (isMobileAdsInitializeCalled.get()) {
            //已经初始化，就不进行判定
            return true
        }

        // Both branches of this run block return from the method, so the elvis block below runs
        // only when gdprDataUpdate is null.
        gdprDataUpdate?.run {
            if (this.isSubjectToGdpr()) {
                ATSDK.setGDPRUploadDataLevel(context,
                    0);
                AlxAdSDK.setSubjectToGDPR(true);
                val status = "1";
                AlxAdSDK.setUserConsent(status);
                initSdk(context)
                return true
            } else {
                return false
            }
        }?:run{
            initSdk(context)
            return true
        }

    }

    override fun init(context: Context, config: AdConfig?) {
        super.init(context, config)

        // Must be set before checkToInitSDK, because initSdk reads applicationContext and not the
        // context passed in.
        applicationContext = context.applicationContext
        TopOnSdkConfig.setContext(applicationContext)

        checkToInitSDK(context)

    }

    private fun initSdk(context: Context){
        // The app id comes from the manifest meta-data entry named by TOP_ON_APP_ID.
        TopOnSdkConfig.setAppId(MetaDataUtil.getMetaData(applicationContext,TOP_ON_APP_ID))
        //TopOnSdk初始化
        ATSDK.init(applicationContext, TopOnSdkConfig.getAppId(), TopOnSdkConfig.getAppKey())

        //MaxSDK初始化
        AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY",
            AppLovinSdkSettings(
                applicationContext
            ),
            applicationContext
        ).mediationProvider = AppLovinMediationProvider.MAX
        AppLovinSdk.initializeSdk(applicationContext) {
            //NOP
        }
        // The helpers are created only here, so they stay null until start-up succeeds.
        rewardImpl = RewardAdImpl()
        bannerImpl = BannerAdImpl()
        nativeImpl = TopOnNativeImpl()
        splashImpl = SplashAdImpl()
        // If a call above throws, the flag stays false and the next check tries start-up again.
        isMobileAdsInitializeCalled.set(true)
    }

    private var applicationContext: Context? = null

    /**
     * Banner is reported as supported but is served only through configAdvertise. requestAdvertise
     * returns false for it.
     */
    override fun isSupport(type: AdSdkType?, adType: AdType?): Boolean {
        when (type) {
            AdSdkType.TOP_ON -> {
                when (adType) {
                    AdType.NATIVE, AdType.NATIVE_VIDEO -> {
                        return true
                    }

                    AdType.BANNER -> {
                        return true
                    }

                    AdType.REWARDED_VIDEO -> {
                        return true
                    }

                    AdType.SPLASH -> {
                        return true
                    }

                    else -> {
                        return false
                    }
                }
            }

            else -> {
                return false
            }
        }
    }

    private var rewardImpl: RewardAdImpl? = null
    private var bannerImpl: BannerAdImpl? = null
    private var nativeImpl: TopOnNativeImpl? = null
    private var splashImpl: SplashAdImpl? = null

    override fun <T : AdResult?> requestAdvertise(
        context: Context?,
        type: AdSdkType?,
        adType: AdType?,
        adId: String?,
        extra: Bundle?,
        callback: AdListener<T>?
    ): Boolean {

        if (type != getSupportSdk()) {
            return false
        }

        // A null context skips the start-up check, and dispatch goes ahead anyway.
        context?.let {
            if (!checkToInitSDK(it)) {
                return false
            }
        }

        when (adType) {
            AdType.NATIVE, AdType.NATIVE_VIDEO -> {
                // The cast is unchecked, so the caller's listener must accept AdvertiseViewResult.
                return nativeImpl!!.request(context, adId, extra, callback as AdListener<AdvertiseViewResult>)
            }

            AdType.REWARDED_VIDEO -> {
                return rewardImpl?.request(context,  adId, extra, callback as AdListener<AdResult>) ?:false
            }

            // Banners need a container, so they are handled by configAdvertise instead.
            AdType.BANNER -> {
                return false
            }

            AdType.SPLASH ->{
                return splashImpl!!.request(context, adId, extra, callback as AdListener<AdResult>?)
            }

            else -> {
                return false
            }
        }
    }

    override fun requestAd(type: AdSdkType?, adType: AdType?, adId: String?, callback: AdListener<*>?) {

    }

    override fun <T : AdListener<*>?> configAdvertise(
        container: ViewGroup?,
        type: AdSdkType?,
        adType: AdType?,
        adId: String?,
        expand: Bundle?,
        callback: T
    ): Boolean {
        if (type != getSupportSdk()) {
            return false
        }

        // Uses the context stored by init. If init has not run, the start-up check is skipped.
        applicationContext?.let {
            if (!checkToInitSDK(it)) {
                return false
            }
        }

        when (adType) {
            AdType.NATIVE, AdType.NATIVE_VIDEO -> {
                // A null helper, meaning start-up has not happened, gives false rather than an
                // exception.
                return nativeImpl?.config(container, adId, expand, callback) ?:false
            }

            AdType.BANNER -> {
                return bannerImpl?.config(container, adId, expand, callback) ?:false
            }

            else -> return false
        }

    }
}
