/*
 * Keeps server-driven feature switches in an in-memory concurrent map that is mirrored to a
 * private SharedPreferences file. loadConfigs fills the map once from disk and fires onLoaded on
 * the listeners. saveConfigs parses the server's "data" array, rebuilds the map, persists each
 * entry and fires onChanged. Failed requests are counted on disk, and past five the ANR,
 * slow-method and ads switches are forced to zero. The app id, user id, language and channel
 * strings are persisted and pushed into ShennongCore.
 */
package com.tormelin.shennong.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.tormelin.shennong.ShennongCore
import com.tormelin.shennong.utils.LogUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object SnServerConfig {

    private val TAG = "Matrix.SnServerConfig"

    private val SP_FILE_PERFORMANCE_CONFIG = "sp_file_performance_config"

    private val SP_KEY_REQUEST_SWITCH_COUNT = "sp_key_request_switch_count"

    private val SP_KEY_APPID = "sp_key_app_id"

    private val SP_KEY_LANGUAGE = "sp_key_language"

    private val SP_KEY_CHANNEL = "sp_key_channel"

    private val SP_KEY_USERID = "sp_key_user_id"

    private val DATA_KEY_ITEM_CONFIGS = "data"

    private val DATA_KEY_TYPE = "type"

    const val DATA_KEY_FUN_STATUS = "funStatus"

    private val DATA_KEY_STATUS = "status"

    const val DATA_KEY_ANR = "anr"

    const val DATA_KEY_SLOW_METHOD = "slowfunction"

    /**
     * 广告
     */
    const val DATA_KEY_ADS = "adsStatus"


    /**
     * Values are of mixed types because loadConfigs copies every stored preference, including the
     * identity strings and the retry counter, so readers must cast.
     */
    private val configMap = ConcurrentHashMap<String, Any>()

    // 是否已加载
    @Volatile
    var isConfigLoaded = false

    @Volatile
    var isForegroundService = false

    @Volatile
    var isForegroundReceiver = false

    // 请求失败计数
    private var requestRetryCount = 0

    var appId: String? = null
        private set

    var userId: String? = null
        private set

    var language: String? = null
        private set

    var channel: String? = null
        private set

    /**
     * Filled lazily by getSharedPreferences; once set, it is reused for every read and write.
     */
    var mSharedPreferences: SharedPreferences? = null

    /**
     * A copy-on-write list lets the notify loops iterate while other threads add listeners.
     */
    private val configListener = CopyOnWriteArrayList<IMatrixConfigListener>()

    /**
     * Reads the preferences file directly rather than configMap, so values set only in memory are
     * not seen; a missing key or missing preferences gives 0.
     */
    fun getSpInt(key: String): Int {
        var spValue = 0
        getSharedPreferences()?.let { sp ->
            spValue = sp.getInt(key, 0)
        } ?: run {
            LogUtil.e(TAG, "getSpInt -> sp is null")
        }
        return spValue
    }

    /**
     * Kept only in memory; when true, isAnrOpen and isEvilMethodOpen report true whatever the map
     * holds.
     */
    private var forceOpen = false

    fun setForceOpen(forceOpen: Boolean) {
        this.forceOpen = forceOpen
    }

    fun notifyLoaded() {
        for (listener in configListener) {
            listener.onLoaded()
        }
    }

    /**
     * 上次ANR的信息
     */
    var anrHappenInfo: String? = ""

    /**
     * 初始化SP对象
     */
    private fun getSharedPreferences(): SharedPreferences? {
        // The first call needs ShennongCore's context to be available.
        if (mSharedPreferences == null) {
            mSharedPreferences = ShennongCore.getInstance().context.getSharedPreferences(
                SP_FILE_PERFORMANCE_CONFIG,
                Context.MODE_PRIVATE
            )
        }
        return mSharedPreferences
    }

    fun isEvilMethodOpen(): Boolean {
        // Only an Int value of 1 counts as open; a missing key or a value of another type compares
        // unequal.
        return forceOpen || getConfigByKey(DATA_KEY_SLOW_METHOD) == 1
    }

    // 卡顿总开关
    fun isAnrOpen(): Boolean {
        return forceOpen || getConfigByKey(DATA_KEY_ANR) == 1
    }

    fun addListener(listener: IMatrixConfigListener) {
        // The contains check and the add are two separate steps, so duplicates are skipped only
        // for calls that do not overlap.
        if (!configListener.contains(listener))
            this.configListener.add(listener)
    }

    fun notifyChanged() {
        LogUtil.i(TAG, "notifyChanged -> ")
        for (listener in configListener) {
            listener.onChanged()
        }
    }

    fun getConfigByKey(key: String): Any? {
        return configMap[key]
    }

    fun getInt(key: String): Int {
        // A missing key or a non-Int value, such as a stored String, yields 0.
        return (configMap[key] as? Int) ?: 0
    }

    /**
     * 广告时长
     */
    fun getAdsDuration(): Int {
        // When ads are enabled, saveConfigs stores the duration under this key, so the result is
        // that duration or 0.
        return getInt(DATA_KEY_ADS)
    }

    fun setConfigData(key: String, value: Any) {
        this.configMap[key] = value
    }

    fun isConfigEmpty(): Boolean {
        return configMap.isEmpty()
    }

    @Synchronized
    fun loadConfigs() {
        // The method is synchronized and this flag makes the disk read happen once; later calls
        // return without notifying.
        if (isConfigLoaded) return
        try {
            getSharedPreferences()?.let { sp ->
                configMap.clear()
                val res = sp.all
                res.forEach {
                    LogUtil.i(TAG, "loadConfigs -> ${it.key} : ${it.value}")
                    configMap[it.key] = it.value as Any
                }
                // Turns ANR on in memory when nothing is stored; this default is not written to
                // disk.
                if (!configMap.containsKey(DATA_KEY_ANR)) {
                    // 默认第一次开启
                    configMap[DATA_KEY_ANR] = 1
                }
                requestRetryCount = sp.getInt(SP_KEY_REQUEST_SWITCH_COUNT, 0)
                appId = sp.getString(SP_KEY_APPID, null)
                userId = sp.getString(SP_KEY_USERID, null)
                language = sp.getString(SP_KEY_LANGUAGE, null)
                channel = sp.getString(SP_KEY_CHANNEL, null)
                // Only non-null stored values are pushed into ShennongCore.
                appId?.let { ShennongCore.getInstance().setAppId(it) }
                userId?.let { ShennongCore.getInstance().setUserId(it) }
                language?.let { ShennongCore.getInstance().setLanguage(it) }
                channel?.let { ShennongCore.getInstance().setChannel(it) }
            } ?: run {
                LogUtil.e(TAG, "loadConfigs -> sp is null")
            }
            LogUtil.i(
                TAG,
                "loadConfigs -> requestRetryCount: $requestRetryCount, configMap: $configMap"
            )
        } catch (throwable: Throwable) {
            LogUtil.e(TAG, "loadConfigs -> error: ${throwable.message}")
        }
        // The flag is set and listeners are notified even if the read failed or the preferences
        // were null, so onLoaded fires once after the first call.
        isConfigLoaded = true
        notifyLoaded()
    }

    fun incRequestFailCount() {
        // For example, a stored count of 5 becomes 6 here, which triggers the shutoff in
        // updateRequestCount.
        val newVal = ++requestRetryCount
        updateRequestCount(newVal)
    }

    fun updateRequestCount(count: Int) {
        //保存计数到本地
        try {
            getSharedPreferences()?.let { sp ->
                val editor = sp.edit()
                editor.putInt(SP_KEY_REQUEST_SWITCH_COUNT, count)
                // 超过五次清空配置
                if (count > 5) {
                    editor.putInt(DATA_KEY_ANR, 0)
                    editor.putInt(DATA_KEY_SLOW_METHOD, 0)
                    editor.putInt(DATA_KEY_ADS, 0)
                    configMap[DATA_KEY_ANR] = 0
                    configMap[DATA_KEY_SLOW_METHOD] = 0
                    configMap[DATA_KEY_ADS] = 0
                    // Listeners are told before editor.apply runs, but they read configMap, which
                    // already holds the zeros.
                    notifyChanged()
                }
                editor.apply()
            } ?: run {
                LogUtil.e(TAG, "saveConfigs -> sp is null")
            }
        } catch (throwable: Throwable) {
            LogUtil.e(TAG, "saveConfigs -> error : $throwable")
        }
    }

    /**
     * 服务器数据保存到本地
     * "data":[{"type":..., "funStatus":..., "duration":..., "commonMap":{...}}]
     */
    @Synchronized
    fun saveConfigs(json: String) {
        try {
            LogUtil.i(TAG, "saveConfigs -> $json")
            // 解析data即可
            val data = JSONObject(json).optJSONArray(DATA_KEY_ITEM_CONFIGS)!!
            val sp = getSharedPreferences()
            // Without preferences the method still goes on, updating the map and the counter in
            // memory only.
            if (sp == null) {
                LogUtil.e(TAG, "saveConfigs -> sp is null")
            }
            val editor = sp?.edit()
            editor?.putInt(SP_KEY_REQUEST_SWITCH_COUNT, 0)
            requestRetryCount = 0
            // 清空旧数
            configMap.clear()
            var i: Int = 0
            while (i < data.length()) {
                // A non-object element throws ClassCastException and is caught below; items
                // already handled stay in the map, but nothing is written because apply is
                // skipped.
                val item = data.get(i) as JSONObject
                val type = item.optString(DATA_KEY_TYPE)
                var status = item.optInt(DATA_KEY_FUN_STATUS)
                if (TextUtils.equals(
                        type,
                        DATA_KEY_ADS
                    )
                ) {
                    // For example, funStatus 1 with duration 30 stores 30 under "adsStatus"; any
                    // other funStatus stores 0.
                    status = if (status == 1) {
                        item.optInt("duration")
                    } else {
                        0
                    }
                    // Entries in commonMap are flattened to top-level int keys, with "duration"
                    // skipped; non-numeric values become 0 through optInt.
                    val common = item.optJSONObject("commonMap")
                    common?.apply {
                        val keys = common.keys()
                        while (keys.hasNext()) {
                            val k = keys.next()
                            if (!TextUtils.isEmpty(k) && !TextUtils.equals(k, "duration")) {
                                val value = common.optInt(k)
                                editor?.putInt(k, value)
                                configMap[k] = value
                            }
                        }
                    }
                } else if (TextUtils.equals(type, DATA_KEY_ANR)) {
                    // ANR items flatten their commonMap the same way but keep funStatus unchanged.
                    val common = item.optJSONObject("commonMap")
                    common?.apply {
                        val keys = common.keys()
                        while (keys.hasNext()) {
                            val k = keys.next()
                            if (!TextUtils.isEmpty(k) && !TextUtils.equals(k, "duration")) {
                                val value = common.optInt(k)
                                editor?.putInt(k, value)
                                configMap[k] = value
                            }
                        }
                    }
                }
                // 第一层所有配置
                editor?.putInt(type, status)
                // Every item's type is stored with its status after its commonMap keys, so it wins
                // if a commonMap key has the same name; a missing type is stored under the empty
                // key.
                configMap[type] = status
                i++
            }

            editor?.apply()
            LogUtil.i(TAG, "saveConfigs -> configMap : $configMap")
            // Listeners run after editor.apply has been called, and the map already holds the new
            // values.
            notifyChanged()
        } catch (throwable: Throwable) {
            LogUtil.e(TAG, "saveConfigs -> error: ${throwable.message}")
        }
    }

    fun savaAppId(appId: String?) {
        if (TextUtils.isEmpty(appId))
            return
        // The app id is kept only once: the first non-empty value wins and later calls are
        // ignored, as with the channel.
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = appId
            saveString(SP_KEY_APPID, appId!!)
            ShennongCore.getInstance().setAppId(appId)
        }
    }

    fun savaUserId(userId: String?) {
        if (TextUtils.isEmpty(userId))
            return
        // Unlike the app id and channel, the user id and language are overwritten by every
        // non-empty value.
        this.userId = userId
        saveString(SP_KEY_USERID, userId!!)
        ShennongCore.getInstance().setUserId(userId)
    }

    fun savaLanguage(language: String?) {
        if (TextUtils.isEmpty(language))
            return
        this.language = language
        saveString(SP_KEY_LANGUAGE, language!!)
        ShennongCore.getInstance().setLanguage(language)
    }

    fun savaChannel(channel: String?) {
        if (TextUtils.isEmpty(channel))
            return
        if (TextUtils.isEmpty(this.channel)) {
            this.channel = channel
            saveString(SP_KEY_CHANNEL, channel!!)
            ShennongCore.getInstance().setChannel(channel)
        }

    }

    fun saveString(key: String, value: String) {
        try {
            getSharedPreferences()?.let { sp ->
                val editor = sp.edit()
                editor.putString(key, value)
                // apply writes to disk asynchronously, so a failed write is not reported to this
                // catch.
                editor.apply()
            } ?: run { LogUtil.e(TAG, "saveString -> sp is null") }
        } catch (throwable: Throwable) {
            LogUtil.e(TAG, "saveString -> error : $throwable")
        }
    }

}
