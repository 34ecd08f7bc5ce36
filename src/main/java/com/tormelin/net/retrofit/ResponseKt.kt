/*
 * Turns a nullable Retrofit response into a DefaultApiResponse of raw response, body and error
 * body, or null.
 */
package com.tormelin.net.retrofit

import okhttp3.ResponseBody
import app.net.response.ApiResponse
import app.net.response.DefaultApiResponse
import retrofit2.Response

fun Response<*>?.toResponseData(): ApiResponse<ResponseBody>? = if (null == this)
    null
else
    DefaultApiResponse(raw(), body() as ResponseBody?, errorBody())
