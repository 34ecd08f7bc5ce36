package com.tormelin.net

import com.google.gson.reflect.TypeToken
import com.tormelin.extend.data.DataCacheConfig
import com.tormelin.extend.data.NetDataResolver
import com.tormelin.net.utils.GsonHolder
import com.tormelin.welfare.data.BaseData

/**
 * Parses the backend's JSON envelope {"StatusCode", "Description", "ResponseObject": [...]} into
 * a BaseData whose ResponseObject items are of the requested class. Successful answers
 * (StatusCode 10000) may be served from the cache for DataCacheConfig.expireMillis.
 */
class JsonBaseDataResolver : NetDataResolver {
    @Suppress("UNCHECKED_CAST")
    override fun <D> decodeBytes(claz: Class<D>?, bytes: ByteArray?): D? {
        if (bytes == null || bytes.isEmpty()) return null
        // Void answers carry no items worth typing; their items stay plain maps.
        val item: Class<*> = if (claz == null || claz == Void::class.java) Any::class.java else claz
        val type = TypeToken.getParameterized(BaseData::class.java, item).type
        return GsonHolder.get().fromJson<BaseData<Any>>(String(bytes, Charsets.UTF_8), type) as D?
    }

    override fun <D> cacheDuration(data: D): Long =
        if (data is BaseData<*> && data.StatusCode == BaseData.SUCCESS_CODE) DataCacheConfig.expireMillis else 0

    override fun resolveUrl(url: String?): String? = url

    override fun getClientInfo(): String? = null
}
