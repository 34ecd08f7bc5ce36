package app.net.body

import okhttp3.RequestBody

/** Makes the body of a request. */
interface RequestBodyProvider {
    fun toRequestBody(): RequestBody
}
