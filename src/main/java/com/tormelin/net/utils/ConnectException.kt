package com.tormelin.net.utils

/** A request that failed with code (an HTTP status or a network-layer code) on url. */
class ConnectException @JvmOverloads constructor(
    val code: Int,
    message: String?,
    val url: String?,
    cause: Throwable? = null
) : Exception("$code $message ($url)", cause)
