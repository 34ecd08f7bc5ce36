/*
 * Answers questions about the device's active network using Android's ConnectivityManager. Each
 * check has three overloads: a Context overload that looks up the ConnectivityManager, a manager
 * overload that fetches the active network's capabilities, and a capabilities overload that tests
 * one transport or the internet capability. A null at any step yields false. isOnline combines a
 * Wi-Fi or cellular transport, the internet capability and SocketNetMonitor's last probe result,
 * while isConnected defers to NetworkListener's cached state.
 */
package com.tormelin.net.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import com.tormelin.net.app.NetInit

object NetworkChecker {
    /**
     * Returns null when the network or the manager is missing, and also when the lookup throws;
     * the stack trace is logged only in debug builds. Callers treat null as not connected.
     */
    private fun getCapabilities(
        connectivityManager: ConnectivityManager?,
        activeNetwork: Network?
    ): NetworkCapabilities? {
        if (activeNetwork == null) {
            return null
        }

        var networkCapabilities: NetworkCapabilities? = null
        if (connectivityManager != null) {
            try {
                networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            } catch (e: Exception) {
                if (NetInit.isDebug()) {
                    NetLog.warn(Log.getStackTraceString(e))
                }
            }
        }

        return networkCapabilities
    }

    /** Whether the device has a network with internet access (NetworkListener's view of it). */
    @JvmStatic
    fun isConnected(context: Context?): Boolean = NetworkListener.instance.isConnected(context)

    /**
     * Gives the same answer as isConnected under a second name.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = isConnected(context)

    /**
     * All three conditions must hold. SocketNetMonitor only reports its last probe, which starts
     * as true, so this method never runs a socket check itself.
     */
    fun isOnline(appContext: Context?): Boolean {
        if (appContext == null) {
            return false
        }

        return (isWifi(appContext) || isCellular(appContext))
            && hasInternet(appContext) && SocketNetMonitor.isConnected()
    }

    fun hasInternet(appContext: Context?): Boolean {
        if (appContext == null) {
            return false
        }

        // The system service is cast with as, so a missing service throws here instead of
        // returning false.
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return hasInternet(connectivityManager)
    }

    /**
     * Only the active default network is inspected; other connected networks are ignored.
     */
    fun hasInternet(connectivityManager: ConnectivityManager?): Boolean {
        if (connectivityManager == null) {
            return false
        }

        val activeNetwork = connectivityManager.getActiveNetwork()
        if (activeNetwork == null) {
            return false
        }
        val networkCapabilities = getCapabilities(connectivityManager, activeNetwork)
        if (networkCapabilities == null) {
            return  false
        }
        return hasInternetCapability(networkCapabilities)
    }

    /**
     * NET_CAPABILITY_INTERNET means the network claims internet access, not that traffic has been
     * verified to get through.
     */
    fun hasInternetCapability(networkCapabilities: NetworkCapabilities?): Boolean {
        if (networkCapabilities == null) {
            return  false
        }
        val result = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        return result
    }

    fun isCellular(appContext: Context?): Boolean {
        if (appContext == null) {
            return false
        }

        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return isCellular(connectivityManager)
    }

    /**
     * Uses the same lookup chain as hasInternet, ending in a test for the cellular transport.
     */
    fun isCellular(connectivityManager: ConnectivityManager?): Boolean {
        if (connectivityManager == null) {
            return false
        }

        val activeNetwork = connectivityManager.getActiveNetwork()
        if (activeNetwork == null) {
            return false
        }
        val networkCapabilities = getCapabilities(connectivityManager, activeNetwork)
        if (networkCapabilities == null) {
            return  false
        }
        return isCellularCapabilities(networkCapabilities)
    }

    fun isCellularCapabilities(networkCapabilities: NetworkCapabilities?): Boolean {
        if (networkCapabilities == null) {
            return false
        }
        val result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        return result
    }

    fun isWifi(appContext: Context?): Boolean {
        if (appContext == null) {
            return false
        }

        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return isWifi(connectivityManager)
    }

    /**
     * Uses the same lookup chain, ending in a test for the Wi-Fi transport.
     */
    fun isWifi(connectivityManager: ConnectivityManager?): Boolean {
        if (connectivityManager == null) {
            return false
        }

        val activeNetwork = connectivityManager.getActiveNetwork()
        if (activeNetwork == null) {
            return false
        }
        val networkCapabilities = getCapabilities(connectivityManager, activeNetwork)
        if (networkCapabilities == null) {
            return  false
        }
        return isWifiCapabilities(networkCapabilities)
    }

    fun isWifiCapabilities(networkCapabilities: NetworkCapabilities?): Boolean {
        if (networkCapabilities == null) {
            return false
        }
        val result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        return result
    }
}
