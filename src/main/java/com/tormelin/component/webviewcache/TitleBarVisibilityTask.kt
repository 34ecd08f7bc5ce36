/*
 * Asks the listener, on the main thread, to show or hide the native title bar, then replies to the
 * page with the returned boolean under "result".
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun titleBarVisibilityTask(data: CDJsInterfaceParamsData, cdji: CDJsInterface, listener: CDWebViewJsBridgeListener) {
    // If the visible key is missing, the bar is shown.
    val isVisible = data.paramsJson.optBoolean("visible", true)
    val result = withContext(Dispatchers.Main) {
        listener.nativeTitleBarVisible(isVisible)
    }
    data.respData = hashMapOf<String, Boolean>().apply { put("result", result) }
    cdji.responseToWebView(data)
}
