package com.tormelin.extend

/** Gives the factory of backend requests. */
object NetHolder {
    /** A new HttpHelper; its createRequest() starts a request. */
    fun getFactory(): HttpHelper = HttpHelper()
}
