/*
 * Opens the VIP pay view through the listener on the main thread with the parameters and
 * selectIndex, which defaults to 0. No reply is sent.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun vipPayViewTask(data: CDJsInterfaceParamsData, listener: CDWebViewJsBridgeListener) {
    val params = data.paramsJson
    val selectIndex = params.optInt("selectIndex", 0)
    withContext(Dispatchers.Main) {
        listener.showVipPayView(params, selectIndex)
    }
}
