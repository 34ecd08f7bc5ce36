/*
 * Maps the RequestClient contract onto the RestClient builder. Each request method starts a new
 * RestClient.create() chain and copies its arguments into it. It wraps the caller's optional
 * ResponseCallback, CallListener and ProgressListener in the builder's own callback interfaces. It
 * then returns whatever the chain's final call yields, typed as SynResponseData?. The class holds
 * no fields, so nothing is shared between requests. Events fan out the same way in every method:
 * start and end of a call go to both CallListener and ResponseCallback, byte-level progress goes
 * to ProgressListener, and results and failures go to ResponseCallback.
 */
package com.tormelin.net.retrofit

import body.BodyCreator
import callback.CallEventListener
import listener.FailureCallback
import callback.FileSuccessListener
import callback.ProgressCallback
import callback.SuccessCallback
import app.net.response.CallListener
import app.net.response.ProgressListener
import app.net.response.RequestClient
import app.net.response.ResponseCallback
import app.net.response.SynResponseData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response

/**
 * Stateless adapter: every request method differs only in which builder setters it calls (params,
 * bodyCreator or file) and which terminal method ends the chain. The anonymous callback objects
 * are otherwise nearly identical across methods, so a change to event routing has to be repeated
 * in each of them.
 */
class RetrofitNetwork : RequestClient {
    /**
     * Delegates to RestCreator.okHttpClient, so callers get whatever OkHttpClient that returns.
     */
    override fun client(): OkHttpClient {
        return RestCreator.okHttpClient
    }

    /**
     * Sends bodyCreator's body and ends with executeRaw(). The type parameter T is only threaded
     * through to ResponseCallback<T>; nothing in this class inspects it.
     */
    override fun <T> executeRaw(
        url: String,
        headers: HashMap<String, String>?,
        bodyCreator: BodyCreator,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {
        // A null sync becomes false via the elvis operator, so a caller passing null gets the same
        // builder setting as one passing false. Headers are passed through as-is, null included,
        // and the builder handles that case.
        return RestClient.create()
            .url(url)
            .bodyCreator(bodyCreator)
            .sync(sync ?: false)
            .headers(headers)
            .responseListener(object : SuccessCallback {
                override fun onResponse(response: Response<*>?) {
                    // response is nullable and toResponseData() is called without a safe call, so
                    // that extension must accept a null receiver. onSuccess therefore runs even
                    // when the builder hands over null.
                    responseCallback?.onSuccess(response.toResponseData())
                }
            })
            .progressListener(object : ProgressCallback {
                override fun onLoading(total: Long, progress: Long) {
                    // Loading totals go to responseCallback, not to progressListener. A caller
                    // that only supplies a ProgressListener never sees these (total, progress)
                    // pairs.
                    responseCallback?.onLoading(total, progress)
                }
            })
            .requestListener(object : CallEventListener {
                // Request-side and response-side byte progress are forwarded separately to
                // progressListener; each call is skipped when no listener was given.
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    // The Retrofit Call is converted once, and the same requestCall object is
                    // given to both listeners. requestListener is notified before
                    // responseCallback.
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    // End mirrors start: one conversion, then requestListener, then
                    // responseCallback. A listener that pairs start with end can rely on both
                    // events arriving in this order.
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                override fun onFailure(throwable: Throwable?) {
                    // The throwable may be null and is forwarded unchanged; no retry or mapping
                    // happens here.
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .executeRaw()
    }

    /**
     * Builds the same chain as executeRaw and also ends with executeRaw(); the only difference is
     * that sync is set before bodyCreator rather than after.
     */
    override fun <T> getWithBody(
        url: String,
        headers: HashMap<String, String>?,
        bodyCreator: BodyCreator,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {
        // As in executeRaw, a null sync is treated as false and the body comes only from
        // bodyCreator; no params are set.
        return RestClient.create()
            .url(url)
            .sync(sync ?: false)
            .bodyCreator(bodyCreator)
            .headers(headers)
            .responseListener(object : SuccessCallback {
                override fun onResponse(response: Response<*>?) {
                    responseCallback?.onSuccess(response.toResponseData())
                }
            })
            .progressListener(object : ProgressCallback {
                override fun onLoading(total: Long, progress: Long) {
                    responseCallback?.onLoading(total, progress)
                }
            })
            .requestListener(object : CallEventListener {
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                override fun onFailure(throwable: Throwable?) {
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .executeRaw()
    }

    /**
     * Sends a params map instead of a body and ends with execute() rather than executeRaw(). Both
     * params and headers may be null.
     */
    override fun <T> get(
        url: String,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {
        // The params map is handed to the builder directly, so the builder, not this method,
        // decides how the map is encoded into the request.
        return RestClient.create()
            .url(url)
            .params(params)
            .sync(sync ?: false)
            .headers(headers)
            .responseListener(object : SuccessCallback {
                override fun onResponse(response: Response<*>?) {
                    responseCallback?.onSuccess(response.toResponseData())
                }
            })
            .progressListener(object : ProgressCallback {
                override fun onLoading(total: Long, progress: Long) {
                    responseCallback?.onLoading(total, progress)
                }
            })
            .requestListener(object : CallEventListener {
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                override fun onFailure(throwable: Throwable?) {
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .execute()
    }

    /**
     * Writes the response to filePath and ends with download(). Success is reported through
     * onDownSuccess with a file string rather than through onSuccess, so ResponseCallback
     * implementations need both methods to cover every request type.
     */
    override fun <T> download(
        url: String,
        headers: HashMap<String, String>?,
        filePath: String,
        canRetry: Boolean?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {
        // file(filePath) takes the place of params or bodyCreator; no SuccessCallback is
        // registered, so the file listener below is the only success path.
        return RestClient.create()
            .url(url)
            .file(filePath)
            .sync(sync ?: false)
            .headers(headers)
            .fileSuccessListener(object : FileSuccessListener {
                override fun onDownSuccess(file: String?) {
                    // The file value may be null and is passed to responseCallback without checks.
                    responseCallback?.onDownSuccess(file)
                }
            })
            .progressListener(object : ProgressCallback {
                override fun onLoading(total: Long, progress: Long) {
                    // For downloads this is the usual way to report how much of the file has
                    // arrived, as a total/progress pair.
                    responseCallback?.onLoading(total, progress)
                }
            })
            .requestListener(object : CallEventListener {
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                override fun onFailure(throwable: Throwable?) {
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .download()
    }

    /**
     * Takes a params map like get() does, but ends the chain with executeAsync(). The sync flag is
     * still set on the builder, so the terminal method decides how the two interact.
     */
    override fun <T> post(
        url: String,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {
        // Apart from the terminal call, this chain is identical to get(): params, sync defaulting
        // to false, headers and the same four callbacks.
        return RestClient.create()
            .url(url)
            .params(params)
            .sync(sync ?: false)
            .headers(headers)
            .responseListener(object : SuccessCallback {
                override fun onResponse(response: Response<*>?) {
                    responseCallback?.onSuccess(response.toResponseData())
                }
            })
            .progressListener(object : ProgressCallback {
                override fun onLoading(total: Long, progress: Long) {
                    responseCallback?.onLoading(total, progress)
                }
            })
            .requestListener(object : CallEventListener {
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                override fun onFailure(throwable: Throwable?) {
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .executeAsync()
    }

    /**
     * Unlike the other methods, url is nullable here and is passed to the builder unchanged. The
     * method sets both params and bodyCreator, so both a map and a body are handed over.
     */
    override fun <T> upload(
        url: String?,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        bodyCreator: BodyCreator,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData? {

        // No ProgressCallback is registered in this chain, so responseCallback.onLoading is never
        // invoked from this method. Upload progress reaches the caller only through
        // progressListener's request and response byte counts.
        return RestClient.create()
            .url(url)
            .headers(headers)
            .bodyCreator(bodyCreator)
            .sync(sync ?: false)
            .params(params)
            .responseListener(object : SuccessCallback {
                override fun onResponse(response: Response<*>?) {
                    // Success handling is the same as in the other methods: the possibly-null
                    // Response is converted by toResponseData() before being passed to onSuccess.
                    responseCallback?.onSuccess(response.toResponseData())
                }
            })
            .requestListener(object : CallEventListener {
                override fun onRequestProgress(progress: Long) {
                    progressListener?.onRequestProgress(progress)
                }

                override fun onResponseProgress(progress: Long) {
                    progressListener?.onResponseProgress(progress)
                }

                override fun onRequestStart(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestStart(requestCall)
                    responseCallback?.onRequestStart(requestCall)
                }

                override fun onRequestEnd(call: Call<*>) {
                    val requestCall = call.toRequestCall()
                    requestListener?.onRequestEnd(requestCall)
                    responseCallback?.onRequestEnd(requestCall)
                }
            })
            .failureCallback(object : FailureCallback {
                // Any failure from the upload chain reaches responseCallback.onFailure only;
                // requestListener gets no failure event, though it may still receive onRequestEnd.
                override fun onFailure(throwable: Throwable?) {
                    responseCallback?.onFailure(throwable)
                }
            })
            .get()
            .upload()

    }
}
