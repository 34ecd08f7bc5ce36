package com.tormelin.extend

import okhttp3.Response

/** Gives the object the interceptor already parsed a response's body into, if there is one. */
object ResponseCache {
    operator fun get(response: Response?): Any? = response?.rawPair()?.second
}
