/*
 * Reads an event name and an optional parameter object from the bridge call, converts the
 * parameters to a map and hands both to the listener on the main thread. Nothing is sent back to
 * the page.
 */
package com.tormelin.component.webviewcache

import com.tormelin.component.webviewcache.util.JsonMapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * JS bridge: 转发 event 到主工程 (listener.firebaseDataReport).
 * params 格式: {"eventName": "...", "eventParams": {...}}
 */
internal suspend fun firebaseReportTask(data: CDJsInterfaceParamsData, cdji: CDJsInterface) {
    try {
        val params = data.paramsJson
        val eventName = params.optString("eventName", "")
        // A missing or blank eventName ends the call without a report.
        if (eventName.isNullOrBlank()) return

        val eventParams = params.optJSONObject("eventParams") ?: JSONObject()
        // If conversion fails, the event is still reported with an empty map.
        val paramsMap: Map<String, Any> = try {
            JsonMapUtils.toMap(eventParams)
        } catch (e: Exception) {
            HashMap()
        }
        withContext(Dispatchers.Main) {
            cdji.webView?.cdJsBridgeListener?.firebaseDataReport(eventName, paramsMap)
        }
    } catch (e: Exception) {
        // 上报失败时忽略异常.
    }
}
