/*
 * Handles the outcome of a Retrofit download call for one DownloadTask and routes each result to
 * the task's listeners. A successful response marks the task path in FileStatus and hands the body
 * to SaveFileTask through Utils.post. An HTTP error or a transport failure goes to errorListener,
 * and stateListener.onFinished is called after the error is reported.
 */
package com.tormelin.net.retrofit.download

import com.tormelin.extend.Utils
import com.tormelin.net.utils.ConnectException
import com.tormelin.net.utils.FileStatus
import listener.OnFailureListener
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadCallback internal constructor(private val downloadTask: DownloadTask) :
    Callback<ResponseBody> {
    /**
     * The use block closes the body once SaveFileTask.saveFile returns, whether the save succeeded
     * or threw.
     */
    private fun saveFile(responseBody: ResponseBody?, task: DownloadTask, call: Call<ResponseBody>, requestTime: Long) {
        responseBody?.use {
            SaveFileTask.saveFile(
                task.stateListener,
                task.successListener,
                task.errorListener,
                task.progressListener,
                call,
                requestTime,
                task.path,
                it
            )
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
       downloadTask.errorListener?.onFailure(t)
       downloadTask.stateListener?.onFinished(call)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>) {
        // The request time comes from a REQUEST_TIME response header and falls back to 0, which
        // later suppresses the time callbacks.
        val requestTime  = response.headers()["REQUEST_TIME"]?.toLong() ?: 0

        val body = response.body()
        if (response.isSuccessful) {
            FileStatus.setFlag(downloadTask.path, downloadTask.cacheFlag ?:false)
            Utils.post { saveFile(body, downloadTask, call, requestTime) }
        } else {
            // The error text is the status message followed by the error body; if reading the body
            // throws, only the message is kept.
            var errorMsg: String = response.message()
            try {
                val errorBody = response.errorBody()?.string()
                errorMsg += errorBody ?: ""
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            val errorCallback: OnFailureListener? = downloadTask.errorListener
            // The failure carries the HTTP code, the combined text and the request URL, so
            // listeners can tell error responses apart from transport failures.
            errorCallback?.onFailure(
                ConnectException(
                    response.code(),
                    errorMsg,
                    call.request().url.toString()
                )
            )
            if (requestTime > 0) {
                downloadTask.stateListener?.onRequestTime(requestTime)
            }
            downloadTask.stateListener?.onFinished(call)
        }
    }
}
