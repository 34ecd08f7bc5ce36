/*
 * Holds a reachability flag that an explicit socket probe sets; isConnected only reads the flag,
 * which starts as true.
 */
package com.tormelin.net.utils

import androidx.annotation.WorkerThread
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 监测网络是否通
 */
object SocketNetMonitor {
    private const val HOST = "8.8.8.8"

    private const val PORT = 53

    private const val TIMEOUT_MILLIS = 5000

    private val hostAddress: InetAddress by lazy { InetAddress.getByName(HOST) }

    @Volatile
    private var checking: Boolean = false

    @Volatile
    private var connected = true

    @WorkerThread
    fun probeConnection() {
        // If a probe is already running, this call returns at once without waiting for it.
        if (checking) {
            return
        }

        checking = true

        val socket = Socket()

        runCatching {
            val socketAddress = InetSocketAddress(hostAddress, PORT)

            socket.connect(socketAddress, TIMEOUT_MILLIS)

            socket.close()
        }

        // isConnected stays true after close once connect has succeeded, and is false when connect
        // threw inside runCatching, so the flag records the outcome of the probe.
        connected = socket.isConnected

        checking = false
    }

    fun isConnected(): Boolean {
        return connected
    }
}
