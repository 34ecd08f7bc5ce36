package com.cd.ads

/** Told once whether the ad-status request timed out (true) or was answered (false). */
fun interface AdCallback {
    fun onResult(isTimeOut: Boolean)
}
