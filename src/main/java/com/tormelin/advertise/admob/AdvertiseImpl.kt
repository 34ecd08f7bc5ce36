/*
 * Routes AdMob ad requests from the shared advertise API to one loader per ad format, holding
 * every request back until a one-time SDK start-up has finished. init stores the application
 * context and the manifest app id in AdmobHelper, builds the loaders, then starts start-up through
 * invokeAfterInit. The volatile init state moves from not-initialised to initialising, and on to
 * done only inside MobileAds' completion callback; any failure sets it back to not-initialised.
 * configAdvertise and requestAdvertise check that state: while start-up is running they report an
 * error, before it has run they queue themselves as its single deferred runnable, and once it is
 * done they dispatch by AdType.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.tormelin.MetaDataUtil as MetaDataUtils
import com.tormelin.advertise.AdContent
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseApi
import com.tormelin.advertise.AdvertiseApiAdapter
import com.tormelin.advertise.AdvertiseCallback
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseHolder
import com.tormelin.advertise.AdvertiseInitListener
import com.tormelin.advertise.AdvertiseOptions
import com.tormelin.common.AdLog
import com.tormelin.extend.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.auto.service.AutoService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@AutoService(AdvertiseApi::class)
class AdvertiseImpl : AdvertiseApiAdapter() {

    /**
     * Volatile because it is written from the MobileAds callback, the coroutine exception handler
     * and request threads; it holds only the STATE_ constants.
     */
    @Volatile
    private var init: Int = STATE_NOT_INIT

    /**
     * Holds the application context rather than the caller's, so this long-lived object does not
     * pin an Activity. Later code uses it with !!, so init must run first.
     */
    private var applicationContext: Context? = null

    /**
     * Receives onInit after MobileAds completes and is also handed to the analytics start and
     * complete tracking.
     */
    private var advertiseInitListener: AdvertiseInitListener? = null

    /**
     * Each loader stays null until init builds it; a constructor that throws leaves it and every
     * loader after it null, and requests for those formats then return false through the ?: false
     * fallbacks.
     */
    private var splashImpl: AppOpenAdLoader? = null
    private var bannerImpl: AdmobBannerImpl? = null
    private var nativeImpl: AdmobNativeImpl? = null
    private var interstitialImpl: AdmobInterstitialLoader? = null
    private var rewardedImpl: RewardedAdLoader? = null

    companion object {
        private const val TAG = "AdvertiseImpl"

        /**
         * Manifest metadata key holding the AdMob app id.
         */
        private const val ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID"
        private const val STATE_NOT_INIT = 0
        private const val STATE_INIT_DONE = 1
        private const val STATE_INIT_ING = 2
    }

    /**
     * Start-up begins even when a loader constructor threw, because that exception is only
     * printed.
     */
    override fun init(context: Context, advertiseInitListener: AdvertiseInitListener) {
        applicationContext = context.applicationContext
        AdmobHelper.appContext = applicationContext
        this.advertiseInitListener = advertiseInitListener
        // A missing metadata value becomes an empty string, so sdkKey is never null when it is put
        // into an AdvertiseError.
        val adsIdKey = MetaDataUtils.getMetaData(applicationContext, ADMOB_APP_ID)
        AdmobHelper.sdkKey = adsIdKey ?: ""

        try {
            splashImpl = AppOpenAdLoader()
            nativeImpl = AdmobNativeImpl(applicationContext)
            bannerImpl = AdmobBannerImpl(applicationContext)
            interstitialImpl = AdmobInterstitialLoader()
            rewardedImpl = RewardedAdLoader()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // No request is waiting at this point; a request that arrives before completion queues its
        // own runnable.
        invokeAfterInit(null)
    }

    /**
     * A call while start-up is in progress returns without running the runnable, so each attempt
     * carries at most one deferred request. The runnable runs after MobileAds reports completion,
     * or straight away if the launched block throws.
     */
    private fun invokeAfterInit(runnable: Runnable?) {
        if (init == STATE_INIT_ING)
            return
        init = STATE_INIT_ING
        try {
            AdmobAnalytics.trackSdkInitStart(advertiseInitListener)
            // A fresh SupervisorJob in place of the scope's job detaches this coroutine, so a
            // start-up failure goes to InitExceptionHandler instead of cancelling the app scope.
            Utils.appScope().launch(Dispatchers.Main + SupervisorJob()
                    + InitExceptionHandler(this)) {
                try {
                // Set before preInitMaxForRecommend starts AppLovin, so the flag is already in
                // place when that SDK starts.
                AppLovinPrivacySettings.setDoNotSell(true, applicationContext)
                preInitMaxForRecommend()
                // The !! throws if init was never called; the catch below then handles it like any
                // other start-up failure.
                MobileAds.initialize(applicationContext!!) { initializationStatus ->
                    init = STATE_INIT_DONE
                    val statusMap =
                        initializationStatus.adapterStatusMap
                    for (adapterClass in statusMap.keys) {
                        val status = statusMap[adapterClass]
                        "Adapter name: %s, Description: %s, Latency: %d"
                                .format(
                                    adapterClass, status!!.description,
                                    status.latency
                                )
                    }
                    // The listener is told before the deferred request runs.
                    advertiseInitListener?.onInit(AdSdkType.ADMOB)
                    AdmobAnalytics.trackSdkInitComplete(advertiseInitListener)
                    // The runnable re-enters configAdvertise or requestAdvertise, which now pass
                    // the done check and dispatch to a loader.
                    runnable?.run()
                }
                } catch (e: Throwable) {
                    // Still in the running state, so a deferred request reports its error to its listener.
                    if (init == STATE_INIT_ING) runnable?.run()
                    // Rethrowing passes the exception to InitExceptionHandler, which resets the
                    // state so a later request can start a new attempt.
                    throw e
                }
            }
        } catch (e: Throwable) {
            // Covers synchronous failures in tracking or in launch itself; resetting the state
            // lets the next request retry.
            e.printStackTrace()
            init = STATE_NOT_INIT
        }
    }

    /**
     * True when brand or manufacturer equals Redmi or Xiaomi, ignoring case, and model or device
     * contains one of the listed substrings. For example brand xiaomi with model Redmi 9A gives
     * true, and both request methods then return false without calling the listener. An exception
     * while reading Build leaves false.
     */
    private fun isChinaSpecilDevice(): Boolean {
        var bl = false
        try {
            if ("Redmi".equals(Build.BRAND, true)
                ||
                "Redmi".equals(Build.MANUFACTURER, true)
                || "Xiaomi".equals(Build.BRAND, true)
                ||
                "Xiaomi".equals(Build.MANUFACTURER, true)
            ) {
                // Xiaomi sec model
                bl = Build.MODEL.contains("9A")
                        || Build.DEVICE.contains("9A")
                        || Build.MODEL.contains("Y5")
                        || Build.DEVICE.contains("Y5")
                        || Build.MODEL.contains("3A")
                        || Build.DEVICE.contains("3A")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bl
    }


    /**
     * Only logs and resets the owning instance to not-initialised; the deferred request has
     * already been run by the inner catch.
     */
    private class InitExceptionHandler(private val impl: AdvertiseImpl) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AdLog.log("AdmobInit Error: $exception")
            impl.init = STATE_NOT_INIT
        }
    }

    /**
     * The AppLovin key comes from MAX_SDK_KEY metadata. The completion callback is empty, so
     * MobileAds start-up does not wait for AppLovin to finish.
     */
    private fun preInitMaxForRecommend() {
        val preInitConfig =
            AppLovinSdkInitializationConfiguration.builder(
                MetaDataUtils.getMetaData(
                    applicationContext,
                    "MAX_SDK_KEY"
                ),
                applicationContext
            )
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build()
        AppLovinSdk.getInstance(applicationContext).initialize(preInitConfig) { }
    }

    /**
     * 测试环境
     */
    private fun testMode() {
        // logcat中的admob设备Id
        val deviceId = AdRequest.Builder().build().isTestDevice(applicationContext!!)
        // Needs the context stored by init; an inspector error is only logged.
        MobileAds.openAdInspector(applicationContext!!) { error ->
            AdLog.log(error?.message)
        }
    }

    override fun getSupportSdk(): AdSdkType {
        return AdSdkType.ADMOB
    }

    /**
     * SPLASH, INTERSTITIAL and REWARDED_VIDEO are listed as supported, but configAdvertise
     * dispatches only NATIVE, NATIVE_VIDEO and BANNER and returns false for the rest.
     */
    override fun isSupport(sdkType: AdSdkType?, adType: AdType): Boolean {
        if (sdkType != AdSdkType.ADMOB)
            return false
        return when (adType) {
            AdType.NATIVE,
            AdType.NATIVE_VIDEO,
            AdType.BANNER,
            AdType.INTERSTITIAL,
            AdType.REWARDED_VIDEO,
            AdType.SPLASH // 开屏广告
            -> true
            else -> false
        }
    }

    /**
     * True means the request was taken: dispatched, deferred, or answered with an error. False
     * means the device check or SDK type refused it, or the format has no loader here.
     */
    override fun <T : AdvertiseCallback<*>> configAdvertise(
        viewGroup: ViewGroup,
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        data: Bundle,
        listener: T
    ): Boolean {
        if (isChinaSpecilDevice())
            return false
        if (adSdkType != AdSdkType.ADMOB)
            return false
        // While start-up is running the request fails at once instead of queueing, because
        // invokeAfterInit would drop a second runnable.
        if (init == STATE_INIT_ING) {
            listener.onAdError(
                AdvertiseError(
                    adSdkType,
                    adType,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    9999,
                    "Advertise Component has Not inited！"
                )
            )
            return true
        }
        // Only the view is held weakly: if it is collected before start-up completes, the deferred
        // call returns and the listener is never called.
        val ref = WeakReference(viewGroup)
        // Covers the first request before init as well as retries after a failed attempt; each
        // starts a new start-up.
        if (init != STATE_INIT_DONE) {
            invokeAfterInit(Runnable {
                val v = ref.get() ?: return@Runnable
                configAdvertise(v, adSdkType, adType, adUnitId, data, listener)
            })
            return true
        }
        // Reached only on the dispatching path, so a deferred request is tracked once, when it
        // re-enters.
        AdmobAnalytics.trackAdRequest(adType, adUnitId, data, listener)
        when (adType) {
            AdType.NATIVE,
            AdType.NATIVE_VIDEO -> {
                // Returns false if the loader was not built.
                return nativeImpl?.configAdvertise(
                    viewGroup,
                    adUnitId,
                    data,
                    listener as AdvertiseCallback<UnifiedNativeAdvertise>
                ) ?: false
            }
            AdType.BANNER -> {
                return bannerImpl?.showBanner(
                    viewGroup,
                    adUnitId,
                    data,
                    listener as AdvertiseCallback<MaxAd>
                )?: false
            }

            else -> return false
        }
    }

    /**
     * No view binding exists for AdMob; any call throws.
     */
    override fun bindView(view: View, index: Int, gdsId: String) {
        throw RuntimeException("unsupport!!!")
    }

    /**
     * Uses the same state checks as configAdvertise but dispatches all five supported formats.
     */
    override fun <T : AdContent?> requestAdvertise(
        context: Context,
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        bundle: Bundle?,
        advertiseListener: AdvertiseCallback<T>
    ): Boolean {
        if (isChinaSpecilDevice())
            return false
        if (adSdkType != AdSdkType.ADMOB)
            return false
        if (init == STATE_INIT_ING) {
            // Advertise Component has Not inited
            advertiseListener.onAdError(
                AdvertiseError(
                    adSdkType,
                    adType,
                    AdmobHelper.sdkKey,
                    adUnitId,
                    9999,
                    "Advertise Component has Not inited！"
                )
            )
            return true
        }
        if (init != STATE_INIT_DONE) {
            // The context is held weakly, so an Activity closed before start-up completes drops
            // the request without calling the listener.
            val ref = WeakReference(context)
            invokeAfterInit(Runnable {
                val v = ref.get() ?: return@Runnable
                requestAdvertise(
                    v,
                    adSdkType,
                    adType,
                    adUnitId,
                    bundle,
                    advertiseListener
                )
            })
            return true
        }
        // Tracked only once the request is dispatched, not when it is deferred.
        AdmobAnalytics.trackAdRequest(adType, adUnitId, bundle, advertiseListener)
        when (adType) {
            AdType.NATIVE,
            AdType.NATIVE_VIDEO -> {
                return nativeImpl?.loadAd(
                    context,
                    adUnitId,
                    bundle,
                    advertiseListener as AdvertiseCallback<UnifiedNativeAdvertise>
                ) ?: false
            }
            AdType.BANNER -> {
                return bannerImpl?.loadBanner(
                    context,
                    adUnitId,
                    bundle,
                    advertiseListener as AdvertiseCallback<MaxAd>
                )?: false
            }
            // Each branch casts the listener to the content type its loader delivers and falls
            // back to false when the loader is null.
            AdType.INTERSTITIAL -> {
                return interstitialImpl?.loadInterstitial(
                    context,
                    adUnitId,
                    bundle,
                    advertiseListener as AdvertiseCallback<MaxInterstitialAdvertise>
                )?: false
            }
            AdType.REWARDED_VIDEO -> {
                return rewardedImpl?.loadAd(
                    context,
                    adUnitId,
                    bundle,
                    advertiseListener as AdvertiseCallback<RewardedAdvertise>
                )?: false
            }
            AdType.SPLASH -> {
                return splashImpl?.loadAd(
                    context,
                    adUnitId,
                    bundle,
                    advertiseListener as AdvertiseCallback<AppOpenAdvertise>
                )?: false
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Not supported for AdMob; always throws.
     */
    override fun loadFaceBookNativeAd(
        act: Context,
        unitId: String,
        viewGroup: ViewGroup
    ) {
        throw RuntimeException("unsupport!!!")
    }

    /**
     * Not supported for AdMob; always throws.
     */
    override fun getAdView(context: Context, width: Int, gdsId: String, flags: Int): View {
        throw RuntimeException("unsupport!!!")
    }

    override fun startTestAd() {
        testMode()
    }

    /**
     * Hands the WebView to MobileAds.
     */
    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }

    /**
     * Always returns null; rewarded ads here go through requestAdvertise with REWARDED_VIDEO.
     */
    override fun loadRewardAd(
        context: Context,
        unitId: String,
        adSdkType: AdSdkType,
        listener: AdvertiseOptions,
        autoShow: Boolean
    ): AdvertiseHolder<*>? {
        return null
    }
    /**
     * Empty body, so a call has no effect.
     */
    @Deprecated(message = "")
    override fun requestAd(
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        listener: AdvertiseCallback<*>?
    ) {
    }
}
