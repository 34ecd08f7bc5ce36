/*
 * Turns the active connection from ConnectivityManager into a short label. Wi-Fi and mobile links
 * are named, and a mobile link is sorted into a 2G, 3G, 4G or 5G generation by its radio subtype.
 * When there is no active connection, or it is of another type, the result is "No network".
 */
package com.tencent.matrix.util

import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {
    /**
     * 获取网络类型
     */
    fun getNetworkType(cm: ConnectivityManager): String {
        val netWorkInfo = cm.activeNetworkInfo
        return when {
            // A null activeNetworkInfo makes both type checks false, so it reaches "No network".
            netWorkInfo?.type == ConnectivityManager.TYPE_WIFI -> {
                "Wi-Fi"
            }
            netWorkInfo?.type == ConnectivityManager.TYPE_MOBILE -> {
                // In this branch netWorkInfo is non-null; unlisted subtypes, like
                // NETWORK_TYPE_UNKNOWN, give "Unknown".
                when (netWorkInfo?.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,// = 7
                    TelephonyManager.NETWORK_TYPE_CDMA,// = 4
                    TelephonyManager.NETWORK_TYPE_EDGE,// = 2
                    TelephonyManager.NETWORK_TYPE_GPRS -> "2G" // = 1
                    TelephonyManager.NETWORK_TYPE_EVDO_B,// = 12
                    TelephonyManager.NETWORK_TYPE_EVDO_0,// = 5
                    TelephonyManager.NETWORK_TYPE_EVDO_A,// = 6
                    TelephonyManager.NETWORK_TYPE_HSPA,// = 10
                    TelephonyManager.NETWORK_TYPE_HSDPA,// = 8
                    TelephonyManager.NETWORK_TYPE_HSUPA -> "3G"// = 9
                    // These three subtypes are counted as 3G as well, in a separate group from the
                    // one above.
                    TelephonyManager.NETWORK_TYPE_EHRPD,// = 14
                    TelephonyManager.NETWORK_TYPE_HSPAP,// = 15
                    TelephonyManager.NETWORK_TYPE_UMTS -> "3G" // = 3
                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"// = 13
                    TelephonyManager.NETWORK_TYPE_NR -> "5G" // = 20
                    TelephonyManager.NETWORK_TYPE_IDEN -> "2G" // = 11
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Unknown" // = 0
                    else -> "Unknown"
                }
            }
            else -> "No network"
        }
    }

}
