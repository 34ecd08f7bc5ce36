package com.tormelin.component.webviewcache

import org.json.JSONObject

/** One call of the page: method, parameters, the JS callback to answer, and the answer. */
class CDJsInterfaceParamsData(
    val method: String,
    val paramsJson: JSONObject,
    val callback: String?
) {
    var respData: Any? = null
}
