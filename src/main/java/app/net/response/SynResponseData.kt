/*
 * Result of a synchronous request: code, body and error, plus an optional raw Response from which
 * rawValue and rawPair are derived.
 */
package app.net.response

import com.tormelin.extend.rawPair
import com.tormelin.extend.requestType
import okhttp3.Response
import okhttp3.ResponseBody

/**
 *@desc : 同步调用的实体
 */
data class SynResponseData(var code:Int,val responseBody: ResponseBody?,var t: Throwable?){
    /**
     * Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it.
     */
    private var rawResponse: Response? =null
    constructor(code:Int,responseBody: ResponseBody?, t: Throwable?,rawResponse: Response?):this(code,responseBody, t){
        this.rawResponse=rawResponse
    }

    val rawValue: Any?
        get() {
            return rawResponse?.requestType()
        }

    val rawPair: Pair<String, Any>?
        get() {
            return rawResponse?.rawPair()
        }
}
