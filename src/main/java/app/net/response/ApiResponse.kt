/*
 * Wraps an OkHttp Response with an already decoded body of type T and an optional error body;
 * code, headers, message and isSuccessful are read live from the raw response.
 */
package app.net.response

import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody

/**
 *@desc : 中间横向封装
 */
open class ApiResponse<T>(
    val rawResponse: Response,
    val data: T?,
    val errorBody: ResponseBody? = null
) {

    val code: Int
        get() {
            return rawResponse.code
        }
    val headers: Headers
        get() {
            return rawResponse.headers
        }
    val message: String
        get() {
            return rawResponse.message
        }
    val isSuccessful: Boolean
        get() {
            return rawResponse.isSuccessful
        }
}
