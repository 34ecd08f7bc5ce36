/*
 * Receives page messages through postMessage, parses each into CDJsInterfaceParamsData and
 * dispatches it on an IO coroutine to a task chosen by method name. Malformed JSON or a missing
 * method is dropped without error. responseToWebView turns respData into a JavaScript argument and
 * calls the named callback on the main thread. The view is held weakly, so once it is gone,
 * replies and the listener-dependent methods are skipped.
 */
package com.tormelin.component.webviewcache

import android.webkit.JavascriptInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The object the page calls as window.CDJsInterface.postMessage(json), with
 * {"method": ..., "params": {...}, "callback": "jsFunction"}. Each call runs in the background
 * and goes to the handler of its method; other methods are passed on as named requests.
 */
class CDJsInterface(view: CDWebView) {
    private val viewRef = WeakReference(view)
    /**
     * SupervisorJob keeps one failing task from cancelling the scope, so later messages still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val webView: CDWebView?
        get() = viewRef.get()

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = try {
            // A null message returns at once; JSON that does not parse is caught below and also
            // ignored.
            JSONObject(message ?: return)
        } catch (e: Exception) {
            return
        }
        val method = json.optString("method")
        if (method.isEmpty()) return
        // Missing params become an empty object, and an empty or absent callback becomes null, so
        // no reply is sent.
        val data = CDJsInterfaceParamsData(method, json.optJSONObject("params") ?: JSONObject(),
            json.optString("callback").takeIf { it.isNotEmpty() })
        scope.launch {
            val listener = webView?.cdJsBridgeListener
            when (method) {
                METHOD_ND_ACTION -> ndActionTask(data, this@CDJsInterface)
                METHOD_FIREBASE_REPORT -> firebaseReportTask(data, this@CDJsInterface)
                // Title-bar and VIP-pay calls need the view's bridge listener and are skipped when
                // it is absent.
                METHOD_TITLE_BAR -> listener?.let { titleBarVisibilityTask(data, this@CDJsInterface, it) }
                METHOD_VIP_PAY -> listener?.let { vipPayViewTask(data, it) }
                else -> jsBridgeRequestTask(data, this@CDJsInterface, method)
            }
        }
    }

    /** Calls the page's callback with the answer (JSON for maps, text otherwise). */
    suspend fun responseToWebView(data: CDJsInterfaceParamsData) {
        val callback = data.callback ?: return
        val resp = data.respData
        // A Map becomes a JSON object literal, null becomes the JavaScript null, and anything else
        // becomes a quoted string; for example 42 gives "42" and a map {a=1} gives {"a":1}.
        val arg = when (resp) {
            is Map<*, *> -> JSONObject(resp).toString()
            null -> "null"
            else -> JSONObject.quote(resp.toString())
        }
        withContext(Dispatchers.Main) {
            // WebView calls belong on the main thread; the reply is dropped if the view has been
            // collected.
            webView?.evaluateJavascript("javascript:$callback($arg)", null)
        }
    }

    companion object {
        const val NAME = "CDJsInterface"
        const val METHOD_ND_ACTION = "ndAction"
        const val METHOD_FIREBASE_REPORT = "firebaseReport"
        const val METHOD_TITLE_BAR = "nativeTitleBarVisible"
        const val METHOD_VIP_PAY = "showVipPayView"
    }
}
