package com.tormelin.net

import app.config.AppConfig
import app.net.intercept.RequestInterceptor
import com.tormelin.net.app.ConfigKeys
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetworkListener
import com.tormelin.netutil.NetworkTraceListener

/** Sets up the network layer. */
object NetClient {
    /**
     * Points requests at the backend at host (the base URL, e.g. "http://host:port/"), puts
     * RequestInterceptor (cache files, parsing, retries) in front of every call and times each call
     * with NetworkTraceListener (reported for the hosts the remote config names).
     */
    @JvmStatic
    fun init(host: String) {
        NetInit.baseUrl = host
        NetInit.debug = AppConfig.DEBUG
        NetInit.set(ConfigKeys.INTERCEPTOR, RequestInterceptor())
        NetInit.set(ConfigKeys.EVENT_LISTENER_FACTORY, NetworkTraceListener.FACTORY)
    }

    /** Starts following the device's connectivity, which decides when cache files stand in. */
    @JvmStatic
    fun start() {
        NetworkListener.instance.register(AppConfig.getAppContext())
    }
}
