package com.tormelin.advertise

import android.os.Bundle

/** Puts an ad unit's extra data into the request data, as strings. */
object AdvertiseLoader {
    fun attachData(extraInfo: Map<String, Any?>?, data: Bundle?) {
        if (extraInfo == null || data == null) {
            return
        }
        for ((key, value) in extraInfo) {
            if (value != null && !data.containsKey(key)) {
                data.putString(key, value.toString())
            }
        }
    }
}
