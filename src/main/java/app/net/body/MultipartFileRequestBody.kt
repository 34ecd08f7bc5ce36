/*
 * Builds a multipart form upload with one file part and optional plain-text fields. The file body
 * goes through ProgressRequestBody with the optional listener, and each extra parameter is added
 * as a text field.
 */
package app.net.body

import listener.ProgressListener
import com.tormelin.net.retrofit.ProgressRequestBody
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class MultipartFileRequestBody(
    private val file: File,
    private val name: String? = "file",
    private val params: HashMap<String, Any>?,
    private val progressListener: ProgressListener? = null
) : RequestBodyProvider {

    override fun toRequestBody(): RequestBody {
        val requestBody = file.asRequestBody(MultipartBody.FORM)
        val progressRequestBody = ProgressRequestBody(requestBody, progressListener)

        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(name ?: "file", file.name, progressRequestBody)
            .apply {
                // Each value is sent as its toString() text. A null map adds no fields.
                params?.forEach { (key, value) ->
                    addFormDataPart(key, value.toString())
                }
            }
            .build()
        return multipartBody
    }
}
