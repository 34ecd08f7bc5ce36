/*
 * Keeps one ActivityInflater per activity in a global map keyed by the activity's hashCode.
 * getOrCreateInflater builds one on first use with the shared executor. A lookup on a finishing or
 * destroyed activity nulls that activity's entry.
 */
package com.tormelin.unit

import android.app.Activity
import com.tormelin.changdulib.AppExecutors
import com.tormelin.frame.inflate.ActivityInflater
import com.tormelin.unit.UnitUtils.isActivityGone

val cache: MutableMap<Int, ActivityInflater?> = HashMap()

fun Activity.getInflater(): ActivityInflater? {
    if (!isFinishing && !isDestroyed) {
        return cache[hashCode()]
    }
    // The key remains, holding null; only removeInflater deletes the key.
    cache[hashCode()] = null
    return null
}

fun Activity.removeInflater(): ActivityInflater? {
    return cache.remove(hashCode())
}

fun Activity.putInflater(inflater: ActivityInflater?) {
    cache[hashCode()] = inflater
}

fun Activity.getOrCreateInflater(): ActivityInflater? {
    if (getInflater() == null) {
        // Returns null without caching anything when no executor is available, so a later call
        // tries again.
        val executor = AppExecutors.getInstance().getExecutor() ?: return null
        if (isActivityGone(this)) return null
        // Activity 专用 Inflater
        putInflater(ActivityInflater(this, executor))
    }
    return getInflater()
}
