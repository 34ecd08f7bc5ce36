/*
 * Passes the ndaction string and the full parameter object to the listener on the main thread.
 * Blank actions are skipped, and nothing is sent back to the page.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ndActionTask(data: CDJsInterfaceParamsData, cdji: CDJsInterface) {
    val params = data.paramsJson
    val ndaction = params.optString("ndaction")
    if (ndaction.isNullOrBlank()) return
    withContext(Dispatchers.Main) {
        cdji.webView?.cdJsBridgeListener?.ndAction(params, ndaction)
    }
}
