/*
 * Keeps at most six objects in a process-wide LRU cache so one caller can store an object under a
 * generated key and another can take it out once. put2 and take share one lock, and the least
 * recently used entry is dropped when a seventh is added.
 */
package com.tormelin.extend.data

import android.util.LruCache

object ParseDataCache {
    private val lock = Any()
    private val dataCache by lazy {
        LruCache<String, Any>(6)
    }

    private fun getCache() = dataCache

    /**
     * 取出缓存对象
     */
    fun take(key: String?): Any? {
        synchronized(lock) {
            if (!key.isNullOrEmpty()) {
                // remove, not get, makes each entry retrievable only once, so a second take with
                // the same key returns null.
                return getCache().remove(key)
            }
            return null
        }
    }

    /**
     * 生成指定对象的key
     */
    fun buildKey(any: Any?): String {
        if (any == null) {
            return ""
        }
        // Equal hash codes built in the same millisecond give the same key, so a later put2
        // replaces the earlier value.
        return "${any.hashCode()}_${System.currentTimeMillis()}"
    }

    /**
     * 放入缓存
     * @param key key值
     * @param value 缓存的对象
     */
    fun put2(key: String?, value: Any?) {
        synchronized(lock) {
            if (key.isNullOrEmpty() || value == null) {
                return
            }
            getCache().put(key, value)
        }
    }
}
