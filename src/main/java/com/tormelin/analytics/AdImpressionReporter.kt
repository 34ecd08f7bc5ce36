/*
 * Turns an ad's paid-event values into one "AdImpression" analytics event. Missing amount,
 * currency and country are filled with defaults, and the event is tagged with the ad source, SDK
 * platform, unit id, format and placement.
 */
package com.tormelin.analytics

import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.commonlib.analytics.AnalyticsManager
import com.tormelin.frame.ThreadHelper

object AdImpressionReporter {

    const val TAG = "AdReportHelper"

    fun reportImpression(info: AdvertiseInfo?, payInfo: Map<String, Any>, place: Int) {
        // A null ad info drops the report without logging anything.
        if (info == null) {
            return
        }
        val map = HashMap<String, String>()
        val valueMicros = payInfo["valueMicros"]?.toString() ?: "0" //	micro-units of the amount.
        map["impressionValue"] = valueMicros
        val currencyCode = payInfo["currencyCode"]?.toString() ?: "USD"
        map["currency"] = currencyCode
        val country = payInfo["country"]?.toString() ?: "US"
        map["country"] = country
        map["ad_source"] = info.adSource
        // Any SDK type other than MAX is reported as admob.
        val platform = if(info.adSdkType == AdSdkType.MAX) "applovin" else "admob"
        map["ad_platform"] = platform
        map["ad_unit_name"] = info.adUnitId.toString()
        // A missing format is sent as an empty string.
        val adFormat = payInfo["adFormat"]?.toString() ?: ""
        map["ad_format"] = adFormat
        map["ad_place"] = place.toString()
        AnalyticsManager.getAnalyticsApi().logEvent(ThreadHelper.appContext, "AdImpression", map)
    }
}
