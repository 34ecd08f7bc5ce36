package com.tormelin.net.utils

import java.util.concurrent.ConcurrentHashMap

/** Remembers, per downloaded file, the cache flag its download was made with. */
object FileStatus {
    private val flags = ConcurrentHashMap<String, Boolean>()

    @JvmStatic
    fun setFlag(path: String?, flag: Boolean) {
        if (!path.isNullOrEmpty()) flags[path] = flag
    }

    @JvmStatic
    fun getFlag(path: String?): Boolean = path != null && flags[path] == true
}
