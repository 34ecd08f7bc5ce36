package com.tormelin.extend

import app.net.parser.JsonParser
import com.tormelin.extend.data.DataFileCache
import com.tormelin.welfare.data.BaseData

/**
 * Reads the cache file a request wrote and parses it as that request's answer would be parsed:
 * into BaseData<D> by default, or by the resolver given. Reading must be asked for (setUseCache
 * or one of its names); load() then runs on the calling thread.
 */
class HttpCacheHelper<D> private constructor() {
    private var dataClass: Class<*>? = null
    private var resolverName: String? = null
    private var path: String? = null
    private var fromCache = false

    @Suppress("UNCHECKED_CAST")
    fun <N> setDataClass(clazz: Class<N>?): HttpCacheHelper<N> {
        dataClass = clazz
        return this as HttpCacheHelper<N>
    }

    fun <N> dataClass(clazz: Class<N>?) = setDataClass(clazz)
    fun <N> responseClass(clazz: Class<N>?) = setDataClass(clazz)
    fun <N> setResponseType(clazz: Class<N>?) = setDataClass(clazz)
    fun <N> ofClass(clazz: Class<N>?) = setDataClass(clazz)

    fun setFilePath(path: String?): HttpCacheHelper<D> = apply { this.path = path }
    fun setCachePath(path: String?) = setFilePath(path)
    fun cachePath(path: String?) = setFilePath(path)
    fun fromPath(path: String?) = setFilePath(path)

    fun setResolverClass(resolver: Class<*>?): HttpCacheHelper<D> = apply { resolverName = resolver?.name }

    fun setUseCache(use: Boolean): HttpCacheHelper<D> = apply { fromCache = use }
    fun useCache(use: Boolean) = setUseCache(use)
    fun setReadCache(use: Boolean) = setUseCache(use)
    fun setFromCache(use: Boolean) = setUseCache(use)
    fun fromCache(use: Boolean) = setUseCache(use)
    fun syncRead(use: Boolean) = setUseCache(use)
    fun setDecode(use: Boolean) = setUseCache(use)
    fun setSync(use: Boolean) = setUseCache(use)

    /** The parsed cache file, or null when reading was not asked for, there is no file or it does not parse. */
    @Suppress("UNCHECKED_CAST")
    fun <R> get(): R? {
        if (!fromCache) return null
        val bytes = DataFileCache.read(path) ?: return null
        return try {
            JsonParser.resolverFor(resolverName).parse(dataClass, bytes) as R?
        } catch (e: Exception) {
            null
        }
    }

    fun load(): BaseData<D>? = get<Any>() as? BaseData<D>

    fun read(): BaseData<D>? = load()

    companion object {
        fun getInstance(): HttpCacheHelper<Any> = HttpCacheHelper()

        fun getClient(): HttpCacheHelper<Any> = HttpCacheHelper()

        fun builder(): HttpCacheHelper<Any> = HttpCacheHelper()

        fun newReader(): HttpCacheHelper<Any> = HttpCacheHelper()

        val INSTANCE: HttpCacheHelper<Any>
            get() = HttpCacheHelper()

        val instance: HttpCacheHelper<Any>
            @JvmName("instanceReader") get() = HttpCacheHelper()
    }
}
