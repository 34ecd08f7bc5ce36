/*
 * Holds helpers for the AdMob integration: a readable label for an AdRequest error code,
 * process-wide holders for a context and an SDK key, and a builder that flattens an AdValue and
 * its response info into a map of paid-event parameters. The loaders and wrappers read sdkKey when
 * they tag results and errors.
 */
package com.tormelin.advertise.admob

import android.content.Context
import com.tormelin.advertise.AdvertiseInfo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo

object AdmobHelper {
    const val VALUE_SCALE: Int = 10000

    /**
     * Only the four AdRequest error constants get their own names; any other code returns the
     * fallback label.
     */
    fun errorCodeName(code: Int): String {
        return when (code) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
            AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
            else -> "UNKONWN"
        }
    }

    const val MAX_SDK_KEY_NAME: String = "MAX_SDK_KEY"

    @JvmStatic
    var appContext: Context? = null

    @JvmStatic
    var sdkKey: String = ""

    fun buildPaidEventParams(
        advertiseInfo: AdvertiseInfo?,
        adValue: AdValue,
        info: ResponseInfo?
    ): MutableMap<String?, Any?> {
        val params: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        params.put("precisionType", adValue.precisionType)
        params.put("currencyCode", adValue.currencyCode)
        params.put("country", "US")
        params.put("valueMicros", adValue.valueMicros)
        // valueMicros is a Long, so this stays a Long: 1,500 micros becomes 15,000,000.
        params.put("valueMicrosSa", adValue.valueMicros * VALUE_SCALE)
        // The value is an empty string when advertiseInfo or its adType is null.
        val adFormat = advertiseInfo?.adType?.name ?: ""
        params.put("adFormat", adFormat)

        params.put("platform", "Admob")
        // If this lookup throws, the key is simply left out and the rest of the map is still
        // returned; a null info stores a null value.
        try {
            params.put("mediationAdapterClassName", info?.mediationAdapterClassName)
        } catch (ignore: Throwable) {
        }

        return params
    }
}
