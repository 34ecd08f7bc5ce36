/*
 * Loads an AdMob native ad with AdLoader and shows it inside a container the caller supplies.
 * configAdvertise checks the container, wraps the caller's callback in a listener that holds the
 * container weakly, and passes it to loadAd. loadAd builds the loader, sends click, close and
 * impression events to one AdmobNativeAd wrapper, and sends load failures to the callback. On
 * success, onNativeAdLoaded records analytics, attaches a paid-event listener and hands the
 * wrapper back, and the wrapping listener then adds a NativeAdWrapView to the container. The
 * companion inflates portrait or horizontal template views for a NativeAd.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tormelin.ActivityResolver
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseCallback
import com.tormelin.advertise.AdvertiseError
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseResult
import com.tormelin.advertise.AdvertiseUtils
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.admob.view.NativeAdWrapView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplatePortraitView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.lang.ref.WeakReference

/**
 * AdMob 原生广告
 */
class AdmobNativeImpl(context: Context?) {
    private val retryCount = 5

    /**
     * 加载 原生
     *
     * @param data 广告请求附带的数据
     */
    fun configAdvertise(
        container: ViewGroup?,
        unitId: String?,
        data: Bundle?,
        adListener: AdvertiseCallback<AdvertiseResult>?,
    ): Boolean {
        // A null container returns false and no request is made.
        if (container == null) {
            return false
        }
        AdvertiseUtils.prepareContainer(container)
        // The container is prepared first. The request is then dropped with false if
        // ActivityResolver reports its host as destroyed.
        if (ActivityResolver.isDestroyed(container)) {
            return false
        }
        // The container is held weakly so a pending load does not keep it alive. If it has been
        // collected by the time the ad arrives, the result is released instead of shown.
        val nativeViewWeakRef = WeakReference(container)
        val normalAdvertiseListener = object : NormalAdvertiseListener<AdvertiseResult> {

            override fun onAdLoad(value: AdvertiseResult) {
                var parentView = nativeViewWeakRef.get()
                // If there is no view to show into or no caller to notify, the loaded result is
                // released and nothing is added.
                if (parentView == null || adListener == null) {
                    value.release()
                    return
                }
                var context = parentView.context
                // Each successful load adds a new NativeAdWrapView child and shows the ad with the
                // same data bundle given to configAdvertise.
                val adContainer = NativeAdWrapView(context)
                parentView.addView(adContainer)
                adContainer.showAd(value, data)
                adListener?.onAdLoaded(AdvertiseInfo(value))
            }

            override fun onADClicked(info: AdvertiseInfo) {
                // Click, exposure and pay events reach the caller only if its callback is also a
                // NormalAdvertiseListener. A plain AdvertiseCallback gets only load and error.
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onADClicked(info)
                }
            }

            override fun onAdExposure(info: AdvertiseInfo) {
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onAdExposure(info)
                }
            }

            override fun onPayEvent(info: AdvertiseInfo) {
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onPayEvent(info)
                }
            }

            override fun onAdError(error: AdvertiseError) {
                adListener!!.onAdError(error)
            }
        }
        // 加载广告
        loadAd(
            container.context, unitId, data ?: null, normalAdvertiseListener
        )
        // True means a request was started, not that an ad loaded; the outcome arrives later
        // through the listener.
        return true
    }

    /**
     * unitId must be non-null, because the !! throws before any request is built. This method
     * returns true whenever building succeeds, even if loadAd itself throws.
     */
    fun loadAd(
        context: Context,
        unitId: String?,
        source: Bundle?,
        adLoadCallback: AdvertiseCallback<AdvertiseResult>?,
    ): Boolean {
        val builder = AdLoader.Builder(context.applicationContext, unitId!!)
        // A single wrapper per call is captured by every closure below, so later click, impression
        // and paid events reach the same object passed to onAdLoad.
        val adWrap = AdmobNativeAd(
            AdSdkType.ADMOB,
            AdType.NATIVE,
            AdmobHelper.sdkKey,
            unitId
        )
        builder.forNativeAd { ad: NativeAd ->
            onNativeAdLoaded(unitId, source, adLoadCallback, adWrap, ad)
        }

        // 点击、关闭、曝光及加载失败事件
        builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                adWrap.notifyClicked()
            }

            override fun onAdClosed() {
                adWrap.notifyClose()
            }

            override fun onAdImpression() {
                adWrap.notifyExposure()
            }

            // On failure, analytics is recorded first. The callback then receives an
            // AdvertiseError carrying AdMob's code, message and responseInfo.
            override fun onAdFailedToLoad(error: LoadAdError) {
                AdmobAnalytics.trackAdLoadFail(source, error, unitId, adLoadCallback)
                adLoadCallback?.onAdError(
                    AdvertiseError(
                        AdSdkType.ADMOB, AdType.NATIVE,
                        AdmobHelper.sdkKey,
                        unitId,
                        error.code,
                        error.message,
                        error.responseInfo
                    )
                )
            }
        })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build()
            )
        val adLoader = builder.build()
        val requestBuilder = AdManagerAdRequest.Builder()
        // Exceptions from loadAd are printed and swallowed, so the caller still gets true and
        // receives no error callback.
        try {
            adLoader.loadAd(requestBuilder.build())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * The order matters: analytics, then the paid listener, then setNativeAd, and only then
     * onAdLoad. This way the callback always sees a wrapper that already holds the ad.
     */
    private fun onNativeAdLoaded(
        unitId: String, source: Bundle?, adLoadCallback: AdvertiseCallback<AdvertiseResult>?,
        adWrap: AdmobNativeAd, ad: NativeAd,
    ) {
        // 推送事件
        AdmobAnalytics.trackAdLoadSuccess(
            source,
            unitId, ad.responseInfo, adLoadCallback
        )
        // 付费事件监听
        ad.setOnPaidEventListener { value: AdValue ->
            onPaidEvent(
                unitId, ad, source, adLoadCallback, adWrap, value
            )
        }
        adWrap.setNativeAd(ad)
        // 加载回调
        adLoadCallback?.onAdLoad(adWrap)
    }


    /**
     * 付费事件监听(⚠️adLoadCallback 由于闭包的原因与配置广告时不一致)
     *
     * @see NativeAd.setOnPaidEventListener
     */
    private fun onPaidEvent(
        unitId: String,
        ad: NativeAd,
        source: Bundle?,
        adLoadCallback: AdvertiseCallback<AdvertiseResult>?,
        adWrap: AdmobNativeAd,
        value: AdValue,
    ) {
        // Each paid event is tracked with its AdValue, then pushed to the wrapper. The callback
        // here is the one given to loadAd, which is the wrapping listener when the call came
        // through configAdvertise.
        AdmobAnalytics.trackAdOpenSuccess(
            source, unitId,
            value,
            ad.responseInfo, adLoadCallback
        )
        // 向事件推送付费事件
        adWrap.notifyPayEvent(value)
    }

    companion object {

        private val TAG = "AdmobNativeImpl"

        private val adUnitId = "/6499/example/native"

        /**
         * Returns the fixed unit id stored in the companion.
         */
        fun getAdUnitId(): String {
            return adUnitId
        }

        /**
         * SDK接口/展示视图<br>
         *
         * @param verticalStyle 是否使用竖版模板
         * @param ad 可为空
         * @see NativeTemplateStyle
         * @see com.google.android.ads.nativetemplates.TemplateView
         * @see com.google.android.ads.nativetemplates.TemplatePortraitView
         */
        @JvmStatic
        @JvmOverloads
        fun createView(context: Context, ad: NativeAd?, verticalStyle: Boolean): View {
            // Delegates with an empty source, so the default portrait or layout_native_template_c2
            // layout is used.
            return createViewWithSource(context, ad, verticalStyle)
        }

        /**
         * SDK接口/展示视图<br>
         *
         * @param source 为 "Core1" 时使用 c1 布局
         */
        @JvmStatic
        @JvmOverloads
        fun createViewWithSource(
            context: Context,
            ad: NativeAd?,
            verticalStyle: Boolean,
            source: String = ""
        ): View {
            // Both orientations share one style with a transparent main background.
            val styles =
                NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.TRANSPARENT))
                    .build()
            // The layout is picked from two inputs. verticalStyle=true with source "Core1" gives
            // layout_native_template_portrait_c1. verticalStyle=false with source "" gives
            // layout_native_template_c2.
            if (verticalStyle) {
                // 垂直样式
                val template = (LayoutInflater.from(context).inflate(
                    if ("Core1" == source) R.layout.layout_native_template_portrait_c1
                    else R.layout.layout_native_template_portrait,
                    null
                ) as TemplatePortraitView)
                template.setStyles(styles)
                // A null ad returns the styled template with no ad bound.
                ad?.let { template.setNativeAd(it) }
                // The template takes focus only when none of its children want it.
                template.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                return template
            } else {
                // 水平样式
                val template = (LayoutInflater.from(context).inflate(
                    if ("Core1" == source) R.layout.layout_native_template_c1
                    else R.layout.layout_native_template_c2,
                    null
                ) as TemplateView)
                template.setStyles(styles)
                ad?.let { template.setNativeAd(it) }
                template.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                return template
            }
        }

    }

}
