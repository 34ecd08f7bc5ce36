/*
 * Writes network-layer messages to Logcat under the tag NetLog at info, debug, warn and error
 * level; e, error and logError are one call.
 */
package com.tormelin.net.utils

import android.util.Log

/** Log output of the network layer. */
object NetLog {
    private const val TAG = "NetLog"

    @JvmStatic
    fun log(message: String?) {
        // A null message is logged as an empty one.
        Log.i(TAG, message ?: "")
    }

    @JvmStatic
    fun debug(message: String?) {
        Log.d(TAG, message ?: "")
    }

    @JvmStatic
    fun warn(message: String?) {
        Log.w(TAG, message ?: "")
    }

    @JvmStatic
    fun e(t: Throwable?) {
        Log.e(TAG, "", t)
    }

    @JvmStatic
    fun error(t: Throwable?) = e(t)

    @JvmStatic
    fun logError(t: Throwable?) = e(t)
}
