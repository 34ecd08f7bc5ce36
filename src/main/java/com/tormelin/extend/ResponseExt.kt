package com.tormelin.extend

import com.tormelin.extend.data.ParseDataCache
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/** Header under which the interceptor files the parsed body in ParseDataCache. */
const val PARSE_DATA_CACHE_KEY_HEADER = "PARSE_DATA_CACHE_KEY_HEADER"

/** The chain with the time-outs (ms) given in the request's time-out headers, if any. */
fun applyTimeouts(chain: Interceptor.Chain): Interceptor.Chain {
    var target = chain
    val request = chain.request()
    request.header(HeaderKey.CONNECTTIMEOUTMILLIS.name)?.toIntOrNull()?.let {
        target = target.withConnectTimeout(it, TimeUnit.MILLISECONDS)
    }
    request.header(HeaderKey.READTIMEOUTMILLIS.name)?.toIntOrNull()?.let {
        target = target.withReadTimeout(it, TimeUnit.MILLISECONDS)
    }
    request.header(HeaderKey.WRITETIMEOUTMILLIS.name)?.toIntOrNull()?.let {
        target = target.withWriteTimeout(it, TimeUnit.MILLISECONDS)
    }
    return target
}

/** The RequestType the request was sent as, or null for a parsed request. */
fun Response.requestType(): RequestType? =
    request.header(HeaderKey.REQUESTTYPE.name)?.let { name -> RequestType.values().firstOrNull { it.name == name } }

/**
 * The cache key and the object the interceptor parsed this response's body into, taken out of
 * ParseDataCache (so a second call gives null).
 */
fun Response.rawPair(): Pair<String, Any>? {
    val key = header(PARSE_DATA_CACHE_KEY_HEADER) ?: return null
    val data = ParseDataCache.take(key) ?: return null
    return key to data
}
