/*
 * Wraps a Retrofit call as a RequestCall by handing it to CancelableCall.
 */
package com.tormelin.net.retrofit

import app.net.response.RequestCall
import retrofit2.Call

fun <T> Call<T>.toRequestCall(): RequestCall = CancelableCall(this)
