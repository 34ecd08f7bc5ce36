package com.tormelin.component.webviewcache

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.tormelin.component.core.CDComponent
import com.tormelin.reader.view.WebViewJsInterface
import org.json.JSONObject

/**
 * The app's WebView: the page reaches the app through CDJsInterface, whose calls go to
 * cdJsBridgeListener.
 */
@SuppressLint("SetJavaScriptEnabled")
class CDWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    var cdJsBridgeListener: CDWebViewJsBridgeListener? = null

    /** The first page loaded. */
    var firstUrl: String? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(CDJsInterface(this), CDJsInterface.NAME)
    }

    /** Lets the page's calls reach the screen's handler. */
    fun setWebViewJSInterface(jsInterface: WebViewJsInterface?) {
        cdJsBridgeListener = jsInterface?.let { BridgeAdapter(it) }
    }

    /** Tells the page whether it is visible (onPageVisibilityChanged(true|false)). */
    fun notifyVisible(visible: Boolean) {
        runJavaScript("onPageVisibilityChanged", visible)
    }

    /** Calls a function of the page with the arguments as JSON values. */
    fun runJavaScript(functionName: String, vararg paras: Any?) {
        val args = paras.joinToString(",") { arg ->
            when (arg) {
                null -> "null"
                is Number, is Boolean -> arg.toString()
                else -> JSONObject.quote(arg.toString())
            }
        }
        evaluateJavascript("javascript:$functionName($args)", null)
    }

    private class BridgeAdapter(private val target: WebViewJsInterface) : CDWebViewJsBridgeListener {
        override fun firebaseDataReport(eventName: String, params: Map<String, Any>) {
            target.sendEvent(eventName, params)
        }

        override fun onReceiveJsBridgeRequest(eventName: String, params: JSONObject): String? {
            val result = target.callMethod(eventName, params) ?: return null
            return JSONObject(result as Map<*, *>).toString()
        }

        override fun ndAction(params: JSONObject, ndaction: String) {
            target.handleNdAction(params, ndaction)
        }

        override fun nativeTitleBarVisible(visible: Boolean): Boolean = target.setNavigationBarVisible(visible)

        override fun showVipPayView(params: JSONObject, selectIndex: Int) {
            params.put("selectIndex", selectIndex)
            target.callMethod(CDJsInterface.METHOD_VIP_PAY, params)
        }
    }

    companion object {
        /**
         * The address to load: device parameters (and the analytics send id) are added to
         * http(s) links; other text is returned as it is.
         */
        @JvmStatic
        fun parseHtmlUrl(url: String?, deviceParams: String?): String? {
            if (url == null || !url.startsWith("http")) return url
            var params = deviceParams ?: ""
            CDComponent.getInstance().sendId?.let { params += (if (params.isEmpty()) "" else "&") + "sendid=" + android.net.Uri.encode(it) }
            if (params.isEmpty()) return url
            val hash = url.indexOf('#')
            val base = if (hash >= 0) url.substring(0, hash) else url
            val fragment = if (hash >= 0) url.substring(hash) else ""
            return base + (if (base.contains('?')) "&" else "?") + params + fragment
        }
    }
}
