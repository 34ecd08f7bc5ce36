package com.tormelin.net

import com.tormelin.extend.data.DataCacheConfig
import com.tormelin.extend.data.NetDataResolver
import com.tormelin.net.utils.GsonHolder

/**
 * Parses a JSON answer straight into the requested class (for classes that hold the whole
 * answer). Void requests are not parsed. Parsed answers may be served from the cache for
 * DataCacheConfig.expireMillis.
 */
class JsonResolver : NetDataResolver {
    override fun <D> decodeBytes(claz: Class<D>?, bytes: ByteArray?): D? {
        if (claz == null || claz == Void::class.java || bytes == null || bytes.isEmpty()) return null
        return GsonHolder.get().fromJson(String(bytes, Charsets.UTF_8), claz)
    }

    override fun <D> cacheDuration(data: D): Long = if (data != null) DataCacheConfig.expireMillis else 0

    override fun resolveUrl(url: String?): String? = url

    override fun getClientInfo(): String? = null
}
