package com.tormelin.advertise.toponadvertise

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.tormelin.MetaDataUtil
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseError

/** The TopOn app id and key, and the conversions of TopOn results. */
object TopOnSdkConfig {
    private const val TOP_ON_APP_KEY = "TOP_ON_APP_KEY"
    private var appContext: Context? = null
    private var topOnAppId: String? = null

    fun setContext(context: Context?) {
        appContext = context
    }

    fun setAppId(appId: String?) {
        topOnAppId = appId
    }

    fun getAppId(): String? = topOnAppId

    /** Read from the manifest meta-data, like the app id. */
    fun getAppKey(): String? = appContext?.let { MetaDataUtil.getMetaData(it, TOP_ON_APP_KEY) }

    fun toError(adType: AdType, adId: String?, error: com.anythink.core.api.AdError?): AdvertiseError =
        AdvertiseError(
            AdSdkType.TOP_ON, adType, topOnAppId, adId,
            error?.code?.toIntOrNull() ?: AdvertiseError.ERROR_NO_FILL, error?.fullErrorInfo
        )

    /** The paid-event values of an impression, under the keys the AdMob events use. */
    object ImpressionDataMapper {
        fun map(info: ATAdInfo, adType: AdType): MutableMap<String, Any> {
            val micros = ((info.publisherRevenue ?: 0.0) * 1_000_000).toLong()
            val params = HashMap<String, Any>()
            params["currencyCode"] = info.currency ?: ""
            params["country"] = info.country ?: ""
            params["valueMicros"] = micros
            params["valueMicrosSa"] = micros * 10000
            params["adFormat"] = adType.name
            params["platform"] = "TopOn"
            return params
        }
    }
}
