package com.tormelin.advertise.app

import java.util.concurrent.CopyOnWriteArrayList

/** Tells screens when the ad shown at a cold start begins and ends. */
object ColdStartAdManager {
    /** type 1: the cold-start ad was an activation ad. */
    class ColdInfo(@JvmField val type: Int)

    interface Listener {
        fun onStart(coldInfo: ColdInfo)
        fun onEnd(coldInfo: ColdInfo)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener?) {
        listeners.remove(listener)
    }

    fun notifyStart(info: ColdInfo) = listeners.forEach { it.onStart(info) }

    fun notifyEnd(info: ColdInfo) = listeners.forEach { it.onEnd(info) }
}
