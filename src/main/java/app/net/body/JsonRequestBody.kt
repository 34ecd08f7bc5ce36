/*
 * Wraps a JSON string in an OkHttp request body with a UTF-8 JSON media type.
 */
package app.net.body

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class JsonRequestBody(private val json: String) : RequestBodyProvider {
    override fun toRequestBody(): RequestBody {
        return json.toRequestBody("application/json;charset=UTF-8".toMediaType())
    }
}
