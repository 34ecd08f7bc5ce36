package body

import okhttp3.RequestBody

/** Makes the body of a request when the request is sent. */
fun interface BodyCreator {
    fun createBody(): RequestBody
}
