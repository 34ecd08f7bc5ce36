/*
 * Wraps raw bytes in an OkHttp request body labelled as URL-encoded form data, without changing
 * the bytes.
 */
package app.net.body

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ByteArrayRequestBody(private val byteArray: ByteArray) : RequestBodyProvider {
    override fun toRequestBody(): RequestBody {
        return byteArray.toRequestBody("application/x-www-form-urlencoded".toMediaType())
    }
}
