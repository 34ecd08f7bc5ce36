/*
 * Decides whether a function ad or a fallback normal ad should be shown, using a JSON rule list
 * fetched from the server and cached in SnServerConfig. requestAdsControl fetches the list (with
 * one retry URL), saveData stores it, and parseReduceData splits it into funAdInfos and
 * normalAdInfos while setting adStatus and adLoaded. If the fetch fails, or 2000 ms after start,
 * loadCacheAds parses lastReduceData instead. isInitAd, loadAd, loadAdFallback and hasFunAdReady
 * then read that state, and outcomes are reported through reportAdControl. The cache path only has
 * data if loadLastReduceData or saveData has set lastReduceData, and the result callback fires at
 * most once.
 */
package com.cd.ads

import adinfo.AdInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.bean.ResponseData
import com.tormelin.shennong.config.SnServerConfig
import com.tormelin.shennong.constant.SnConstants
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MatrixUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

object AdsControl {

    private const val LOG_TAG = "Matrix.AdsControl"

    private const val FUN_REDUCE_DATA_KEY = "funReduceData"

    /**
     * Set by the first parse of a non-empty string; after that, only a replacing parse (bReplace
     * true, from saveData) rebuilds the lists.
     */
    @Volatile
    private var hasParsedReduceData: Boolean = false

    /**
     * Once markReady sets this, tryLoadFunAd, loadAd and loadAdFallback stop sending reports;
     * isInitAd still reports.
     */
    @Volatile
    private var isReady: Boolean = false
    /**
     * Raw JSON array string of rules, filled by loadLastReduceData from stored config or by
     * saveData from a server response.
     */
    private var lastReduceData: String? = null
    /**
     * -1 means no function ad rules; 0 means a function ad is chosen (a preferred rule existed, or
     * a funStatus 1 rule was found later); 1 means function rules exist but none was preferred.
     */
    private var adStatus = -1
    private var adLoaded = false
    private val callbackNotified = AtomicBoolean(false)
    /**
     * Copy-on-write, so the remove inside the loop in parseReduceData and reads from other methods
     * do not throw.
     */
    private val normalAdInfos = CopyOnWriteArrayList<AdInfo>()
    private val funAdInfos = CopyOnWriteArrayList<AdInfo>()
    private var adCallback: AdCallback? = null

    /**
     * Runs on the main looper 2000 ms after start; if the network result was already parsed, the
     * cache parse does nothing and notifyCallback's once-only guard decides whether anything
     * fires.
     */
    private fun onStartDelayed() {
        MatrixLog.i(LOG_TAG, "start ---> postDelayed 2000")
        loadCacheAds()
    }

    /**
     * @return true 功能广告展示，false 不展示
     */
    private fun tryLoadFunAd(aid: String?): Boolean {
        // -1 means no function ad rules were parsed, so there is no function ad.
        if (-1 == adStatus) return false

        // Status 0 is already decided; it is only reported until markReady.
        if (0 == adStatus) {
            if (!isReady()) reportAdStatus(
                type = "loadAd",
                state = adStatus,
                aData = aid,
            )
            return true
        }

        if (funAdInfos.isEmpty()) return false

        // The first rule with funStatus 1 promotes adStatus to 0, so later calls take the shortcut
        // above; e.g. adStatus 1 with rules [funStatus 0, funStatus 1] returns true on the second
        // rule and stores 0.
        funAdInfos.forEach { it ->
            if (1 == it.funStatus) {
                adStatus = 0
                if (!isReady()) reportAdControl(
                    type = "loadAd",
                    rule = it.funInfoJson,
                    aData = aid,
                )
                return true
            }
        }

        return false
    }

    /**
     * Both timeout hooks call the same handler.
     */
    private fun onFunAdTimeout() {
        adtimeout.AdTimeout.onTimeout()
    }

    private fun onAdTimeout() {
        adtimeout.AdTimeout.onTimeout()
    }

    /**
     * True only when the transport succeeded, status is 1, and data parses as a JSON array with at
     * least one element; any parse error yields false.
     */
    private fun isResponseOk(response: ResponseData?): Boolean {
        var isOk = false

        if (response == null || !response.isOk) {
            return isOk
        }

        try {
            val rootObject = JSONObject(response.result)
            val status = rootObject.optInt("status")
            if (1 != status || TextUtils.isEmpty(rootObject.optString("data"))) {
                return isOk
            }

            val jsonArray = JSONArray(rootObject.optString("data"))
            MatrixLog.i(
                LOG_TAG,
                "isResponseOk ---> response.result: ${response.result}, length: ${jsonArray.length()}"
            )
            if (jsonArray.length() > 0) {
                isOk = true
            }

        } catch (error: Throwable) {
            MatrixLog.e(LOG_TAG, "isResponseOk --->  error: ${error.message}")
        }

        return isOk
    }

    /**
     * Parses the cached rules without replacing an earlier parse, then reports; isTimeOut is true
     * when isInitAd returns false.
     */
    private fun loadCacheAds() {
        MatrixLog.i(
            LOG_TAG,
            "loadCacheAds ---> funReduceData : ${SnServerConfig.getConfigByKey(FUN_REDUCE_DATA_KEY) as String?}" +
                    ", lastFunReduceData: $lastReduceData"
        )
        parseReduceData(lastReduceData, false)
        notifyCallback(!isInitAd())
    }

    private fun parseReduceData(funReduceData: String?, bReplace: Boolean) {
        MatrixLog.i(
            LOG_TAG,
            "parseReduceData --->  funReduceData: $funReduceData" +
                    ", hasParseReduceData: ${hasParsedReduceData}" +
                    ", bReplace: $bReplace"
        )

        // Null or empty input leaves all state, including hasParsedReduceData, unchanged.
        if (TextUtils.isEmpty(funReduceData)) {
            return
        }

        if (!hasParsedReduceData || bReplace) {
            hasParsedReduceData = true

            try {
                // State is reset before parsing, so malformed JSON leaves both lists empty,
                // adStatus -1 and adLoaded false, with the flag already set.
                normalAdInfos.clear()
                funAdInfos.clear()
                adStatus = -1
                adLoaded = false

                val tempAdInfos = ArrayList<AdInfo>()
                val jsonArray = JSONArray(funReduceData)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val adInfo = AdInfo()
                    adInfo.parse(jsonArray.getJSONObject(i))
                    tempAdInfos.add(adInfo)
                }

                // An empty array ends here with the reset state.
                if (tempAdInfos.isEmpty()) {
                    return
                }

                for (adInfo in tempAdInfos) {
                    if (adInfo.isFunAd) {
                        funAdInfos.add(adInfo)
                    } else {
                        normalAdInfos.add(adInfo)
                    }
                }

                // Each non-preferred function rule sets 1, and the first preferred one sets 0 and
                // is removed from the list; e.g. [plain, preferred, plain] ends with adStatus 0
                // and two rules left. The removal is safe inside the loop because the
                // copy-on-write iterator walks a snapshot.
                if (!funAdInfos.isEmpty()) {
                    for (adInfo in funAdInfos) {
                        if (adInfo.isPreferred) {
                            adStatus = 0
                            funAdInfos.remove(adInfo)
                            break
                        } else {
                            adStatus = 1
                        }
                    }
                }

                adLoaded = when (normalAdInfos.size) {
                    0 -> false
                    else -> true
                }

            } catch (error: Throwable) {
                MatrixLog.e(LOG_TAG, "parseReduceData --->  error: ${error.message}")
            }
        }
    }

    private fun requestAdsControlAsync() {
        requestAdsControlInner()
    }

    /**
     * Runs synchronously on the calling thread; summ is the start time passed to reportResult.
     */
    private fun requestAdsControlInner() {
        val summ = SystemClock.uptimeMillis()

        val host = SnConstants.getHostUrl()
        val url = "${host}/shengnong/api/collection/adStatus"
        MatrixLog.i(LOG_TAG, "requestAdsControlInner ---> url : ${url}")

        //req
        val params = ShennongCore.getInstance().baseParam.toString()

        //network
        var response = SnNetworHelper.request(url, params, "adsFunc", false, 1, false)
        // The retry URL is tried only when a response came back with isOk false; a null response
        // skips the retry and ends in the "data is empty" branch.
        if (response?.isOk == false) {
            response = SnNetworHelper.request(SnConstants.getAdsRetryUrl(), params, "adsFunc", false, 1, false)
        }

        // On success the rules are saved and reparsed before notifying; both failure branches fall
        // back to the cached rules, which also notify.
        if (response?.isOk == true) {
            SnNetworHelper.reportResult("adsFunc", url, response?.result, "${response?.code}", response?.isRetry, summ)

            saveData(response?.result)
            notifyCallback(!isInitAd())
        } else if (!TextUtils.isEmpty(response?.errorMsg)) {
            SnNetworHelper.reportResult("adsFunc", url, "${response?.errorMsg}", "${response?.code ?: response}", response?.isRetry == true, summ)

            loadCacheAds()
        } else {
            SnNetworHelper.reportResult("adsFunc", url, "data is empty", "${response?.code ?: response}", response?.isRetry == true, summ)

            loadCacheAds()
        }
    }

    /**
     * Only status 1 changes anything: lastReduceData takes the data string even when it is empty.
     * A non-empty string is stored and reparsed with replace, while an empty one clears the stored
     * copy but leaves the parsed lists as they were.
     */
    private fun saveData(data: String?) {
        try {
            data?.let {
                MatrixLog.i(LOG_TAG, "saveData ---> data: $data")
                val rootObject = JSONObject(it)
                val status = rootObject.optInt("status")
                if (1 == status) {
                    val funReduceData = rootObject.optString("data")
                    lastReduceData = funReduceData
                    MatrixLog.i(LOG_TAG, "saveData ---> funReduceData: $funReduceData")
                    if (!TextUtils.isEmpty(funReduceData)) {
                        SnServerConfig.apply {
                            saveString(FUN_REDUCE_DATA_KEY, funReduceData)
                            setConfigData(FUN_REDUCE_DATA_KEY, funReduceData)
                        }
                        parseReduceData(funReduceData, true)
                    } else {
                        SnServerConfig.apply {
                            saveString(FUN_REDUCE_DATA_KEY, "")
                            setConfigData(FUN_REDUCE_DATA_KEY, "")
                        }
                    }
                }
            }
        } catch (error: Throwable) {
            MatrixLog.e(LOG_TAG, "saveData --->  error: ${error.message}")
        }

    }

    /**
     * Fetches rules now and schedules the cache fallback 2000 ms later; whichever path first calls
     * notifyCallback while a callback is set decides the result.
     */
    fun start() {
        MatrixLog.i(LOG_TAG, "start ---> lastFunReduceData : ${lastReduceData}")

        requestAdsControl()
        Handler(Looper.getMainLooper())
            .postDelayed(Runnable { onStartDelayed() }, 2000)
    }

    /**
     * in case of duplicate callback
     */
    fun notifyCallback(isTimeOut: Boolean) {
        // The flag is consumed only once a callback is set.
        val callback = adCallback ?: return
        if (callbackNotified.compareAndSet(false, true)) {
            callback.onResult(isTimeOut)
        }
    }

    fun isReady(): Boolean {
        return isReady
    }

    /**
     * Same as loadAd(null), including the timeout post and any reports.
     */
    fun hasAd(): Boolean {
        return loadAd(null)
    }

    /**
     * Schedules the function-ad timeout on every call, then prefers a function ad; otherwise it
     * returns true for the first normal rule with normalStatus 1.
     */
    fun loadAd(aData: String?): Boolean {
        AdsCanary.postDelayed({ onFunAdTimeout() }, 3000L)

        //如果功能广告控制，直接返回true，展示功能广告
        if (tryLoadFunAd(aData)) {
            return true
        }

        //如果不走功能广告，走兜底广告
        if (adLoaded) {
            normalAdInfos.forEach {
                if (1 == it.normalStatus) {
                    if (!isReady()) {
                        reportAdControl(
                            type = "loadAd",
                            rule = it.funInfoJson,
                            aData = aData,
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same decision as tryLoadFunAd but without reports; it can also promote adStatus to 0.
     */
    fun hasFunAdReady(): Boolean {
        if (0 == adStatus) {
            return true
        }

        if (funAdInfos.isEmpty()) return false

        funAdInfos.forEach {
            if (1 == it.funStatus) {
                adStatus = 0
                return true
            }
        }
        return false
    }

    /**
     * Skips function ads entirely and checks only the normal rules, after scheduling onAdTimeout.
     */
    fun loadAdFallback(): Boolean {
        AdsCanary.postDelayed({ onAdTimeout() }, 3000L)
        if (adLoaded) {
            normalAdInfos.forEach {
                if (1 == it.normalStatus) {
                    if (!isReady()) {
                        reportAdControl(
                            type = "loadAd",
                            rule = it.funInfoJson,
                            aData = null,
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    fun setCallback(callback: AdCallback?) {
        adCallback = callback

        // When rules were already parsed, the parse call below only logs because the flag is set
        // and bReplace is false, so this delivers the current result to the new callback; an empty
        // lastReduceData delivers nothing.
        if (hasParsedReduceData) {
            val funReduceData = lastReduceData
            MatrixLog.i(
                LOG_TAG,
                "isInitAd::callback ---> funReduceData: $funReduceData"
            )

            if (!TextUtils.isEmpty(funReduceData)) {
                parseReduceData(funReduceData, false)
                notifyCallback(!isInitAd())
            }
        }
    }

    /**
     * @return true 调初始化接口 , false 不调初始化接口
     */
    fun isInitAd(): Boolean {
        // Same decision as tryLoadFunAd, but it reports every time rather than only before
        // markReady; true tells the caller to initialise the function ad.
        MatrixLog.i(LOG_TAG, "isInitAd --->  adStatus: $adStatus, adLoadStatus: $adLoaded")
        if (-1 == adStatus) return false

        if (0 == adStatus) {
            reportAdStatus("initAd", adStatus, null)
            return true
        }

        if (funAdInfos.isEmpty()) return false

        funAdInfos.forEach {
            if (1 == it.funStatus) {
                adStatus = 0
                reportAdControl("initAd", it.funInfoJson, null)
                return true
            }
        }

        return false
    }

    fun loadLastReduceData() {
        lastReduceData = SnServerConfig.getConfigByKey(FUN_REDUCE_DATA_KEY) as String?
    }

    fun reportAdStatus(type: String, state: Int, aData: String?) {
        // For example, state 0 gives the rule text "{adStatus:0}".
        reportAdControl(type, "{adStatus:$state}", aData)
    }

    fun reportAdControl(type: String, rule: String, aData: String?) {
        val eventMap: MutableMap<String, Any?> = HashMap()
        try {
            eventMap["type"] = type
            eventMap["subtype"] = type
            eventMap["rule"] = rule
            // adData is added only when non-empty.
            if (!TextUtils.isEmpty(aData)) {
                eventMap["adData"] = aData.toString()
            }
            ShennongCore.getInstance().reportEvent("AdControl", eventMap)
        } catch (error: Exception) {
            MatrixLog.e(LOG_TAG, "reportAdControl --->  error: ${error.message}")
        }

        // Runs even when reporting throws; the value joins rule and aData with a space, e.g. type
        // initAd, rule {adStatus:0} and aData null store f_initAd = "{adStatus:0} null".
        SnServerConfig.setConfigData("f_${type}", "$rule $aData")
    }

    /**
     * 判断广告配置开关
     */
    fun requestAdsControl() {
        // From the main thread, the request is posted to the Matrix default handler; otherwise it
        // blocks the caller until the network calls finish.
        if (MatrixUtil.isMainThread()) {
            MatrixHandlerThread.getDefaultHandler().post(Runnable { requestAdsControlAsync() })
        } else {
            requestAdsControlInner()
        }
    }

    fun markReady() {
        isReady = true
    }
}
