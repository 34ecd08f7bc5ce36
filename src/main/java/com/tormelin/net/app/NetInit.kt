package com.tormelin.net.app

import java.util.concurrent.ConcurrentHashMap

/** Settings of the network layer: the backend's base URL, debug logging and ConfigKeys values. */
object NetInit {
    private val configs = ConcurrentHashMap<ConfigKeys, Any>()

    @JvmStatic
    val instance: NetInit
        get() = this

    /** Base URL of the backend, e.g. "http://host:port/". */
    @JvmStatic
    var baseUrl: String = ""

    @JvmStatic
    var debug: Boolean = false

    @JvmStatic
    fun isDebug(): Boolean = debug

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: ConfigKeys): T? = configs[key] as T?

    @JvmStatic
    fun set(key: ConfigKeys, value: Any?) {
        if (value == null) configs.remove(key) else configs[key] = value
    }
}
