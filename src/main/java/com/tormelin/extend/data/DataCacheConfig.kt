/*
 * Holds a shared cache expiry of ten minutes, in milliseconds.
 */
package com.tormelin.extend.data

class DataCacheConfig {
    companion object {
        /**
         * 缓存过期时长（毫秒）
         */
        const val expireMillis = 10 * 60 * 1000L
    }
}
