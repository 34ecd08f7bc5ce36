/*
 * Keeps a process-wide synchronized list of WelfareSignListener objects, adding each at most once,
 * and passes a non-null activity to all of them.
 */
package com.tormelin.welfare2

import androidx.fragment.app.FragmentActivity

object WelfareSignManager {

    private val mListeners = ArrayList<WelfareSignListener>()

    @Synchronized
    fun addListener(listener: WelfareSignListener) {
        if (mListeners.contains(listener)) {
            return
        }
        mListeners.add(listener)
    }

    @Synchronized
    fun notifyListeners(activity: FragmentActivity?) {
        if (mListeners.isEmpty() || activity == null) {
            return
        }
        // Iterating a copy lets a listener add or remove listeners during onActivity without
        // breaking the loop.
        for (listener in mListeners.toList()) {
            listener.onActivity(activity)
        }
    }

    @Synchronized
    fun removeListener(listener: WelfareSignListener) {
        if (!mListeners.contains(listener)) {
            return
        }
        mListeners.remove(listener)
    }
}
