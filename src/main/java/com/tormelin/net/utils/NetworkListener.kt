/*
 * Keeps a process-wide cached view of whether the device is connected, fed by ConnectivityManager
 * network callbacks. register first records the current state with an immediate check and then
 * subscribes this singleton. onAvailable, onLost and onUnavailable recompute the state through
 * NetworkChecker.hasInternet, and onCapabilitiesChanged also caches the capabilities for the Wi-Fi
 * and cellular queries. isConnected registers on its first call with a Context and otherwise
 * returns the cached flag, rechecking only after a long disconnected stretch.
 */
package com.tormelin.net.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.tormelin.net.app.NetInit

class NetworkListener private constructor() : ConnectivityManager.NetworkCallback() {
    companion object {
        /**
         * Synchronized lazy initialization creates a single shared listener across threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkListener() }

        @JvmStatic
        val instance: NetworkListener
            get() = instanceLazy.value

        @JvmStatic
        fun isNetworkConnected(appContext: Context?): Boolean {
            if (appContext == null) return true
            val connectivityManager =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return isNetworkConnected(connectivityManager)
        }

        @JvmStatic
        fun isNetworkConnected(connectivityManager: ConnectivityManager?): Boolean {
            if (connectivityManager == null) {
                return false
            }

            try {
                return NetworkChecker.hasInternet(connectivityManager)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
    }

    private var registered = false

    private var context: Context? = null

    /**
     * Holds the last capabilities reported by onCapabilitiesChanged. It is reset to null on
     * disconnect, so the Wi-Fi and cellular queries return false.
     */
    private var capabilities: NetworkCapabilities? = null

    /**
     * Five minutes, since 5 * 60_000 = 300000 ms: how long a disconnected state is trusted before
     * isConnected checks again.
     */
    private val timeoutMillis = 5 * 60_000

    @Volatile
    private var lastUpdateTime = 0L

    /**
     * Starts as true, so callers see a connected state until the first check or callback says
     * otherwise.
     */
    private var connected = true

    private fun refreshStatus(logPrefix: String) {
        val connected = isNetworkConnected(context)
        updateConnected(connected)
        if (NetInit.isDebug()) {
            NetLog.debug(
                "$logPrefix, isNetworkConnected is: $connected Thread.currentThread().getName: ${Thread.currentThread().getName()}"
            )
        }
        if (!connected) {
            capabilities = null
        }
    }

    private fun updateConnected(connected: Boolean) {
        this.connected = connected
        lastUpdateTime = System.currentTimeMillis()
    }

    /**
     * @param context 如果为 null，将只使用上一次的缓存，如果从未检测过，检测状态会失败（总是返回true）
     */
    fun isConnected(context: Context?): Boolean {
        // The first call with a Context registers and returns the state measured during register;
        // a failed register leaves that state false.
        if (context != null && !registered) {
            register(context)
            return connected
        }
        
        // 长时间处于未连接状态时重新检测
        val timeChange = System.currentTimeMillis() - lastUpdateTime
        // Only a stale disconnected state is rechecked, for example false set at time t and
        // queried at t + 300000 ms or later. A connected state is trusted until a callback changes
        // it.
        if (!connected && timeChange >= timeoutMillis) {
            val connected = isNetworkConnected(context)
            updateConnected(connected)
            if (NetInit.isDebug()) {
                NetLog.debug(
                    "NetworkListener isConnected LongTimeNotChange:$timeChange reget isNetworkConnected is: $connected Thread.currentThread().getName: ${Thread.currentThread().getName()}"
                )
            }
        }
        return connected
    }

    fun isCellularConnected(context: Context?): Boolean {
        // While registered, the cached capabilities give the answer without a system call;
        // otherwise the active network is queried directly.
        if (registered) {
            return NetworkChecker.isCellularCapabilities(capabilities)
        }
        return NetworkChecker.isCellular(context)
    }

    fun isWifiConnected(context: Context?): Boolean {
        if (registered) {
            return NetworkChecker.isWifiCapabilities(capabilities)
        }
        return NetworkChecker.isWifi(context)
    }

    fun register(context: Context?) {
        if (context == null) return
        // Unregisters first so this callback object is not registered a second time. The state is
        // then measured before subscribing, so isConnected has a value before the first callback
        // arrives.
        if (registered) unregister()
        this.context = context
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            val connected = isNetworkConnected(connectivityManager)
            updateConnected(connected)
            if (NetInit.isDebug()) {
                NetLog.debug(
                    "before NetworkCallback isNetworkConnected is: $connected Thread.currentThread().getName: ${Thread.currentThread().getName()}"
                )
            }
            // API 24 and later follow the system default network; older versions listen to any
            // network that has one of the four listed transports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(this@NetworkListener)
            } else {
                val networkRequest =
                    NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH).build()
                connectivityManager.registerNetworkCallback(
                    networkRequest, this@NetworkListener
                )
            }
            registered = true
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure registered stays false, so the next isConnected call with a Context tries
            // to register again.
            updateConnected(false)
        }
    }

    fun unregister() {
        // The flag is cleared even when no context is stored, and an unregister error is ignored,
        // so this can be called repeatedly.
        registered = false
        val context = this.context ?: return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            connectivityManager.unregisterNetworkCallback(this@NetworkListener)
        } catch (e: Exception) {
        }
        this.context = null
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        refreshStatus("NetworkListener NetworkCallback onAvailable ")
    }

    override fun onCapabilitiesChanged(
        network: Network, networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // The connection is recomputed from the system rather than from networkCapabilities, which
        // are only cached for the transport queries.
        val connected = isNetworkConnected(context)
        updateConnected(connected)
        capabilities = networkCapabilities
        if (NetInit.isDebug()) {
            NetLog.debug(
                "NetworkListener NetworkCallback onCapabilitiesChanged isNetworkConnected is: $connected Thread.currentThread().getName: ${Thread.currentThread().getName()}"
            )
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        refreshStatus("NetworkListener NetworkCallback onLost ")
    }

    override fun onUnavailable() {
        super.onUnavailable()
        refreshStatus("NetworkListener NetworkCallback onUnavailable ")
    }
}
