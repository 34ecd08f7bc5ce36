/*
 * Builds the endpoint URLs used by the collection code, picking a host for each call from a
 * runtime override, the debug flag, the shennong_host string resource, or the running package
 * name. Both package names of a language map to one language code, which fills the production host
 * pattern, and to one retry host, which is used for the ad-status URL. The setHost methods must
 * run before the getters for an override to take effect. The getters read the context from
 * ShennongCore, so it has to be set up first.
 */
package com.tormelin.shennong.constant

import android.text.TextUtils
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.utils.AppInfoUtils
import reader.changdu.com.reader.R

object SnConstants {
    const val HOST_DEV_URL = "https://test-api.example"
    const val HOST_DEV_URL2 = "https://test-upload.example"
    /**
     * getUploadUrl joins this with HOST_UPLOAD2 to form the production upload host.
     */
    const val HOST_UPLOAD1 = "https://api-ft"
    const val HOST_UPLOAD2 = ".example"


    const val pageName_C2_en = "com.jr.cdxs.ereader"
    const val pageName_C1_en = "com.tormelin.ereader"

    const val pageName_C2_fr = "com.jr.cdxs.frreader"
    const val pageName_C1_fr = "com.tormelin.frenchreader"

    const val pageName_C2_ft = "com.jr.cdxs.stories"
    const val pageName_C1_ft = "com.tormelin.stories"

    const val pageName_C2_id = "com.jr.cdxs.idreader"
    const val pageName_C1_id = "com.tormelin.idreader"

    const val pageName_C2_ja = "com.jr.cdxs.jareader"
    const val pageName_C1_ja = "com.tormelin.jareader"

    const val pageName_C2_pt = "com.jr.cdxs.ptreader"
    const val pageName_C1_pt = "com.tormelin.portugalreader"

    const val pageName_C2_ru = "com.jr.cdxs.rureader"
    const val pageName_C1_ru = "com.tormelin.rureader"

    const val pageName_C2_sp = "com.jr.cdxs.spain"
    const val pageName_C1_sp = "com.tormelin.spainreader"

    const val pageName_C2_th = "com.jr.cdxs.threader"
    const val pageName_C1_th = "com.tormelin.threader"


    /**
     * A package name missing here gets the "ft" code in getHostUrl.
     */
    private val languageMap = mapOf(
        pageName_C2_en to "en",
        pageName_C1_en to "en",
        pageName_C2_fr to "fr",
        pageName_C1_fr to "fr",
        pageName_C2_ft to "ft",
        pageName_C1_ft to "ft",
        pageName_C2_id to "id",
        pageName_C1_id to "id",
        pageName_C2_pt to "pt",
        pageName_C1_pt to "pt",
        pageName_C2_ru to "ru",
        pageName_C1_ru to "ru",
        pageName_C2_sp to "sp",
        pageName_C1_sp to "sp",
        pageName_C2_th to "th",
        pageName_C1_th to "th",
    )

    /**
     * getAdsRetryUrl looks up the running package here, and a missing or empty entry falls back to
     * the host shared by the ft packages.
     */
    private val retryUrlMap = mapOf(
        pageName_C2_en to "https://203.0.113.1",
        pageName_C1_en to "https://203.0.113.1",
        pageName_C2_fr to "https://203.0.113.2",
        pageName_C1_fr to "https://203.0.113.2",
        pageName_C2_ft to "https://203.0.113.3",
        pageName_C1_ft to "https://203.0.113.3",
        pageName_C2_id to "https://203.0.113.4",
        pageName_C1_id to "https://203.0.113.4",
        pageName_C2_pt to "https://203.0.113.5",
        pageName_C1_pt to "https://203.0.113.5",
        pageName_C2_ru to "https://203.0.113.6",
        pageName_C1_ru to "https://203.0.113.6",
        pageName_C2_sp to "https://203.0.113.7",
        pageName_C1_sp to "https://203.0.113.7",
        pageName_C2_th to "https://203.0.113.8",
        pageName_C1_th to "https://203.0.113.8",
    )

    /**
     * Both getters return the private maps themselves, and those maps are typed read-only.
     */
    fun getLanguageMap(): Map<String, String> = languageMap

    fun getRetryUrlMap(): Map<String, String> = retryUrlMap

    /** The server set by the setting shennong_host (res/values/strings.xml); empty means the hosts below. */
    private fun configuredHost(): String? =
        ShennongCore.getInstance().getContext()?.getString(R.string.shennong_host)?.takeIf { it.isNotEmpty() }

    /**
     * A non-empty shennong_host wins and has the ad path appended directly. The debug flag and the
     * setHost overrides are never checked here, unlike the switch and upload URLs.
     */
    fun getAdsRetryUrl(): String {
        configuredHost()?.let { return it + ADS_URL }
        val name = AppInfoUtils.getPackageName(ShennongCore.getInstance().getContext())
        var retryUrl = retryUrlMap[name]
        if (TextUtils.isEmpty(retryUrl)) {
            retryUrl = "https://203.0.113.3"
        }
        return "${retryUrl}${ADS_URL}"
    }

    //广告策略url
    const val ADS_URL = "/shengnong/api/collection/adStatus"

    //上传链接
    const val UPLOAD_URL = "/shengnong/api/collection/receive/v2"

    //获取开关链接
    const val SWITCH_URL = "/shengnong/api/collection/downByDeviceId"

    /**
     * The result has no path. For example, com.tormelin.frenchreader maps to "fr", so % becomes
     * fr, and an unknown package becomes ft. shennong_host still takes priority.
     */
    fun getHostUrl(): String {
        configuredHost()?.let { return it }
        val name = AppInfoUtils.getPackageName(ShennongCore.getInstance().getContext())
        val lan = languageMap[name]
        val realLan = if (lan.isNullOrEmpty()) "ft" else lan
        return "https://api-%.example".replace("%", realLan)
    }

    /**
     * The order is override, then debug host, then getHostUrl. As a result, a debug build ignores
     * shennong_host unless an override is set.
     */
    fun getSwitchUrl(): String {
        //优先使用动态url
        if (!TextUtils.isEmpty(hostSwitchUrl)) {
            return hostSwitchUrl + SWITCH_URL
        }
        //其次判断是否使用测试url
        if (ShennongCore.getInstance().isDebug()) {
            return HOST_DEV_URL + SWITCH_URL
        }
        //最后使用线上url
        return getHostUrl() + SWITCH_URL
    }

    /**
     * Production falls back to shennong_host and then to the fixed upload host, never to the
     * language-based host that getHostUrl builds.
     */
    fun getUploadUrl(): String {
        //优先使用动态url
        if (!TextUtils.isEmpty(hostUploadUrl)) {
            return hostUploadUrl + UPLOAD_URL
        }
        //其次判断是否使用测试url
        if (ShennongCore.getInstance().isDebug()) {
            return HOST_DEV_URL2 + UPLOAD_URL
        }
        //最后使用线上url
        return (configuredHost() ?: HOST_UPLOAD1 + HOST_UPLOAD2) + UPLOAD_URL
    }

    /**
     * A null or empty value means no override. Because TextUtils.isEmpty treats an empty string as
     * unset, passing an empty string to a setter turns the override back off.
     */
    private var hostSwitchUrl: String? = null

    private var hostUploadUrl: String? = null

    fun setHostSwitchUrl(url: String) {
        hostSwitchUrl = url
    }

    fun setHostUploadUrl(url: String) {
        hostUploadUrl = url
    }
}
