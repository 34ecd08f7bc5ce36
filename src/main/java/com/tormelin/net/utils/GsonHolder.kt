/*
 * One Gson with default settings, shared by every caller for parsing and writing.
 */
package com.tormelin.net.utils

import com.google.gson.Gson

/** The shared Gson instance. */
object GsonHolder {
    private val gson = Gson()

    @JvmStatic
    fun get(): Gson = gson

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)
}
