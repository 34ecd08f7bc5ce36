package com.tormelin.net.utils

import app.config.AppConfig

/** Whether the device can reach the network now. */
object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkListener.instance.isConnected(AppConfig.getAppContext())

    @JvmStatic
    fun check(): Boolean = isNetworkAvailable()
}
