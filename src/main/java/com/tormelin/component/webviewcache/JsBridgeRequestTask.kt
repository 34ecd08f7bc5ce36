/*
 * Passes a named request and its JSON parameters to the listener on the main thread, then replies
 * to the page with the listener's result.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在主线程把请求转发给 [CDWebViewJsBridgeListener.onReceiveJsBridgeRequest],
 * 仅当返回非空数据时才回应 H5.
 */
internal suspend fun jsBridgeRequestTask(data: CDJsInterfaceParamsData, cdji: CDJsInterface, eventName: String) {
    val params = data.paramsJson
    val resp = withContext(Dispatchers.Main) {
        cdji.webView?.cdJsBridgeListener?.onReceiveJsBridgeRequest(eventName, params)
    }
    // A null or empty result sends nothing back.
    if (!resp.isNullOrEmpty()) {
        data.respData = resp
        cdji.responseToWebView(data)
    }
}
