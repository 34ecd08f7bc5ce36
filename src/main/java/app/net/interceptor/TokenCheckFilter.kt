/*
 * Base for token-check rules: subclasses say whether the filter is enabled and how to handle a
 * request, while needsTokenCheck reads the request headers to decide whether checking applies.
 */
package app.net.interceptor

import com.tormelin.extend.HeaderKey
import okhttp3.Headers
import okhttp3.Request

abstract class TokenCheckFilter {
    abstract fun isEnabled(): Boolean

    abstract fun handleRequest(raw: Any?, builder: Request.Builder): Boolean

    fun needsTokenCheck(headers: Headers): Boolean {
        if (!isEnabled()) {
            return false
        }

        val dataClass = headers[HeaderKey.DATACLASS.name]
        if (dataClass.isNullOrEmpty()) {
            return false
        }

        // 未指定 CHECKTOKEN 时默认需要校验
        return headers[HeaderKey.CHECKTOKEN.name]?.toBoolean() ?: true
    }
}
