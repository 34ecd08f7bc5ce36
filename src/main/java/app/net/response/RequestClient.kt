package app.net.response

import body.BodyCreator
import okhttp3.OkHttpClient

/**
 * Sends requests. Each call is synchronous when sync is true (the outcome is returned) and
 * asynchronous otherwise (the outcome goes to responseCallback and null is returned).
 */
interface RequestClient {
    fun client(): OkHttpClient

    /** POST with the body of bodyCreator. */
    fun <T> executeRaw(
        url: String,
        headers: HashMap<String, String>?,
        bodyCreator: BodyCreator,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?

    fun <T> getWithBody(
        url: String,
        headers: HashMap<String, String>?,
        bodyCreator: BodyCreator,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?

    /** GET with params as the query. */
    fun <T> get(
        url: String,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?

    /** Saves the body to filePath; the callback gets onDownSuccess(filePath). */
    fun <T> download(
        url: String,
        headers: HashMap<String, String>?,
        filePath: String,
        canRetry: Boolean?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?

    /** POST with params as a form. */
    fun <T> post(
        url: String,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?

    /** Multipart POST of the parts of bodyCreator's body. */
    fun <T> upload(
        url: String?,
        headers: HashMap<String, String>?,
        params: HashMap<String, Any>?,
        sync: Boolean?,
        bodyCreator: BodyCreator,
        responseCallback: ResponseCallback<T>?,
        requestListener: CallListener?,
        progressListener: ProgressListener?
    ): SynResponseData?
}
