/*
 * Runs one streamed GET as a download. The constructor adapts the caller's callbacks into the
 * listener types SaveFileTask takes. start either enqueues the call with a DownloadCallback
 * holding this task, or runs download on the calling thread. download executes the call, hands a
 * good body to SaveFileTask, and then judges the outcome by whether the file at path exists.
 */
package com.tormelin.net.retrofit.download

import app.net.response.SynResponseData
import com.tormelin.net.ResultCode
import com.tormelin.net.retrofit.RestCreator
import com.tormelin.net.utils.ConnectException
import listener.DownloadStateListener
import listener.FailureCallback
import listener.OnDownSuccessListener
import listener.OnFailureListener
import listener.OnLoadingListener
import listener.ProgressListener
import listener.RequestListener
import listener.ResultCallback
import retrofit2.Call
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.File

/**
 * Downloads url into the file at tag ("<tag>_temp" first, see SaveFileTask). Asynchronous
 * downloads report through the listeners; synchronous ones return the outcome. With canRetry a
 * failed download is tried once more.
 */
class DownloadTask(
    private val headers: HashMap<String, String>?,
    private val params: HashMap<String, Any>?,
    private val url: String?,
    private val raw: RequestListener?,
    callback: ResultCallback?,
    progress: ProgressListener?,
    failure: FailureCallback?,
    tag: String?,
    private val sync: Boolean?,
    private val canRetry: Boolean?
) {
    val path: String? = tag
    val cacheFlag: Boolean? = canRetry
    val successListener: OnDownSuccessListener? = callback
    val errorListener: OnFailureListener? = failure
    val progressListener: OnLoadingListener? = progress?.let { p -> OnLoadingListener { total, percent -> p.onLoading(total, percent.toLong()) } }
    val stateListener: DownloadStateListener? = raw?.let { r ->
        object : DownloadStateListener {
            override fun onRequestTime(time: Long) = r.recordTime(time)
            override fun onTotalTime(time: Long) = r.recordSuccessTime(time)
            override fun onFinished(call: Call<*>) = r.onFinish(call)
        }
    }

    /**
     * Each attempt needs a new Call, since a Retrofit call runs only once; a missing url, headers
     * or params becomes an empty value.
     */
    private fun newCall(): Call<ResponseBody> =
        RestCreator.restService.streamGet(url ?: "", headers ?: HashMap(), params ?: HashMap())

    fun start(): SynResponseData? {
        if (sync != true) {
            val call = newCall()
            raw?.onRequest(call)
            call.enqueue(DownloadCallback(this))
            // The outcome of an asynchronous download reaches only the listeners, so there is
            // nothing to return.
            return null
        }
        var result = download()
        // Only a synchronous download retries, and only once: a first result other than OK_0 with
        // canRetry true starts a second attempt. That second result is returned whatever it is,
        // and each failed attempt tells errorListener.
        if (result.code != ResultCode.OK_0.code && canRetry == true) result = download()
        return result
    }

    private fun download(): SynResponseData {
        val call = newCall()
        raw?.onRequest(call)
        try {
            val response: Response<ResponseBody> = call.execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                val e = ConnectException(response.code(), response.message(), url)
                errorListener?.onFailure(e)
                return SynResponseData(response.code(), null, e, response.raw())
            }
            // A missing or non-numeric REQUEST_TIME header counts as 0.
            val requestTime = response.headers()["REQUEST_TIME"]?.toLongOrNull() ?: 0
            // use closes the body even if saving throws.
            body.use {
                SaveFileTask.saveFile(stateListener, successListener, errorListener, progressListener, call, requestTime, path, it)
            }
            // Success is read from the disk: a null path, or no file there, gives UNKNOWN with a
            // ConnectException.
            val saved = path != null && File(path).isFile
            return SynResponseData(
                if (saved) ResultCode.OK_0.code else ResultCode.UNKNOWN.code, null,
                if (saved) null else ConnectException(ResultCode.UNKNOWN.code, "not saved: $path", url), response.raw()
            )
        } catch (e: Exception) {
            errorListener?.onFailure(e)
            // An error thrown while executing or saving also ends the request for raw.
            raw?.onFinish(call)
            return SynResponseData(ResultCode.UNKNOWN.code, null, e)
        }
    }
}
