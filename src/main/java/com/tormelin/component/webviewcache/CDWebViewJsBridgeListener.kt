package com.tormelin.component.webviewcache

import org.json.JSONObject

/** The app side of the web page's calls. */
interface CDWebViewJsBridgeListener {
    fun firebaseDataReport(eventName: String, params: Map<String, Any>)

    /** Answers a named request of the page; null or empty sends no answer. */
    fun onReceiveJsBridgeRequest(eventName: String, params: JSONObject): String?

    fun ndAction(params: JSONObject, ndaction: String)

    /** Shows or hides the native title bar; returns whether it was done. */
    fun nativeTitleBarVisible(visible: Boolean): Boolean

    fun showVipPayView(params: JSONObject, selectIndex: Int)
}
