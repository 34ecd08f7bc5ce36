/*
 * Runs one HTTP request through RestCreator.restService, choosing the service method by
 * RequestMethod. execute builds the call and reports it to the request listener. It then either
 * runs the call on the calling thread and returns a SynResponseData, or enqueues it with a
 * RestCallback and returns null. Downloads go to DownloadTask instead, and the public verbs are
 * thin aliases over these two paths.
 */
package com.tormelin.net.retrofit

import body.BodyCreator
import listener.FailureCallback
import listener.ProgressListener
import listener.RequestListener
import listener.ResponseListener
import listener.ResultCallback
import listener.RestCallback
import app.net.response.SynResponseData
import com.tormelin.net.ResultCode
import com.tormelin.net.app.NetInit
import com.tormelin.net.retrofit.download.DownloadTask
import com.tormelin.net.utils.ConnectException
import com.tormelin.net.utils.NetLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestClient constructor(
    private val params: HashMap<String, Any>?,
    private val headers: HashMap<String, String>?,
    private val url: String?,
    private val requestListener: RequestListener?,
    private val responseListener: ResponseListener?,
    private val callback: ResultCallback?,
    private val failureCallback: FailureCallback?,
    private val progressListener: ProgressListener?,
    private val sync: Boolean? = false,
    private val bodyCreator: BodyCreator?,
    private val tag: String?,
    private var canRetry: Boolean?
) {

    /**
     * Asynchronous results go to the request and response listeners and the failure callback;
     * callback is only passed on to downloads.
     */
    private fun createCallback(): Callback<ResponseBody?> {
        return RestCallback(requestListener, responseListener, failureCallback)
    }

    private fun execute(method: RequestMethod): SynResponseData? {
        val api = RestCreator.restService
        var queryTask: Call<ResponseBody?>? = null
        when (method) {
            // A null url, headers or params is replaced by an empty string or an empty map before
            // the service is called.
            RequestMethod.GET -> queryTask = api.getWithQuery(url ?: "", headers?:HashMap(), params ?: HashMap())
            RequestMethod.POST -> queryTask = api.postForm(url ?: "", headers?:HashMap(), params ?: HashMap())

            RequestMethod.POST_RAW -> {
                // A null creator or a null created body sends an empty JSON-typed body.
                val mBody = bodyCreator?.createBody()
                    ?: "".toRequestBody("application/json;charset=UTF-8".toMediaType())
                queryTask = api.postBody(url ?: "", headers?:HashMap(), mBody)
            }

            RequestMethod.UPLOAD -> {
                val reqBody = bodyCreator?.createBody()
                // Upload needs a MultipartBody, so any other body, or none, throws before a call
                // is built and no listener is told. Only its parts are sent; headers and params
                // are dropped.
                if (reqBody !is MultipartBody) {
                    throw RuntimeException("invalid param is mBodyCreator:${bodyCreator}")
                }
                queryTask = api.uploadParts(url ?: "", reqBody.parts)
            }
        }
        if (queryTask != null) {
            requestListener?.onRequest(queryTask)
        }

        // Because sync is a Boolean?, a null value counts as asynchronous, the same as false.
        if (sync == true) {
            var response: Response<ResponseBody?>? = null
            var e: Throwable? = null
            try {
                response = queryTask?.execute()
            } catch (t: Exception) {
                if (NetInit.isDebug()) {
                    NetLog.e(t)
                }
                e = t
            }
            if (null != response) {
                // A missing header gives 0, which skips time recording; e.g. REQUEST_TIME: 120
                // records 120.
                val requestTime: Long = (response.headers()["REQUEST_TIME"])?.toLong()?:0

                if (response.isSuccessful) {
                    val responseStr = response.body()
                    responseListener?.onResponse(response)
                    // Success records both the success time and the general time, while failure
                    // records only the general time.
                    if (requestTime > 0) {
                        requestListener?.recordSuccessTime(requestTime)

                        requestListener?.recordTime(requestTime)
                    }
                    queryTask?.let { requestListener?.onFinish(it) }
                    return SynResponseData(ResultCode.OK_0.code, responseStr, null, response.raw())
                } else {
                    // The message is the status text followed directly by the error body text,
                    // with no separator; if reading the body throws, only the status text is kept.
                    var msg: String = response.message()
                    try {
                        msg += response.errorBody()?.string() ?: ""
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    e = ConnectException(response.code(), msg, url)
                    val syncResponseData =
                        SynResponseData(response.code(), response.body(), e, response.raw())

                    failureCallback?.onFailure(e)
                    if (requestTime > 0) {
                        requestListener?.recordTime(requestTime)
                    }
                    queryTask?.let { requestListener?.onFinish(it) }
                    return syncResponseData
                }
            } else {
                // No response means execute threw or no call was built. The result carries
                // ResultCode.UNKNOWN, the caught exception and no raw response, and the failure
                // callback gets a ConnectException with its message.
                val code = ResultCode.UNKNOWN
                val connectException = ConnectException(code.code, e?.message, url)
                val responseData = SynResponseData(code.code, null, e)
                failureCallback?.onFailure(connectException)
                queryTask?.let { requestListener?.onFinish(it) }
                return responseData
            }
        } else if (queryTask != null) {
            queryTask.enqueue(createCallback())
        } else {
            // An asynchronous request with no call fails with UNKNOWN and an empty message.
            val connectException = ConnectException(ResultCode.UNKNOWN.code, "", url)
            failureCallback?.onFailure(connectException)
        }
        return null
    }

    /**
     * Hands the request settings, except the body creator and the response listener, to
     * DownloadTask and returns its start result.
     */
    fun download(): SynResponseData? {
        return DownloadTask(
            headers = headers,
            params = params,
            url = this.url,
            raw = requestListener,
            callback = callback,
            progress = progressListener,
            failure = failureCallback,
            tag = tag,
            sync = sync,
            canRetry = canRetry
        ).start()
    }

    fun get(): SynResponseData? = execute(RequestMethod.GET)

    fun post(): SynResponseData? = execute(RequestMethod.POST)

    fun postRaw(): SynResponseData? = execute(RequestMethod.POST_RAW)

    fun upload(): SynResponseData? = execute(RequestMethod.UPLOAD)

    /**
     * These aliases map to GET, raw POST and form POST; executeAsync blocks or not according to
     * sync, like the rest.
     */
    fun execute(): SynResponseData? = get()

    fun executeRaw(): SynResponseData? = postRaw()

    fun executeAsync(): SynResponseData? = post()

    /**
     * newBuilder and create both return a new RequestBuilder.
     */
    companion object {
        fun newBuilder(): RequestBuilder {
            return RequestBuilder()
        }

        fun create(): RequestBuilder = newBuilder()
    }
}
