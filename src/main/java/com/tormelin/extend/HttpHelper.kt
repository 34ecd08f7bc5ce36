package com.tormelin.extend

import app.net.body.ByteArrayRequestBody
import app.net.parser.JsonParser
import app.net.response.CallListener
import app.net.response.ProgressListener
import app.net.response.RequestCall
import app.net.response.RequestClient
import app.net.response.ResponseCallback
import app.net.response.SynResponseData
import body.BodyCreator
import com.tormelin.net.ResultCode
import com.tormelin.net.retrofit.RetrofitNetwork
import com.tormelin.welfare.data.BaseData
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import request.RequestBuilder

/**
 * Sends requests to the backend. newBuilder() (also newRequest(), create(), createRequest())
 * starts one; the Builder takes the URL, the class to parse the answer into and the options, and
 * sends it through a RequestClient (Retrofit over OkHttp, where RequestInterceptor serves and
 * writes the cache file and parses the body). An asynchronous answer reaches the callback on the
 * main thread; a synchronous one is also returned. Each helper keeps its own requests, so
 * cancelAll() stops only those.
 */
class HttpHelper {
    private val calls = CopyOnWriteArrayList<RequestCall>()

    fun newBuilder(): Builder<Any> = Builder(this)

    fun newRequest(): Builder<Any> = newBuilder()

    fun create(): Builder<Any> = newBuilder()

    fun createRequest(): Builder<Any> = newBuilder()

    /** Cancels the requests of this helper that are still running. */
    fun cancelAll() {
        for (call in calls) call.cancel()
        calls.clear()
    }

    fun release() = cancelAll()

    /** Tracks one request: added to the helper when sent, removed when finished. */
    private inner class Tracker : CallListener {
        private var started: RequestCall? = null

        override fun onRequestStart(call: RequestCall) {
            started = call
            calls.add(call)
        }

        override fun onRequestEnd(call: RequestCall) {
            started?.let { calls.remove(it) }
        }
    }

    /**
     * One request. D is the class the answer is parsed into: by default the answer is the
     * backend's envelope, BaseData<D>; with resolver(JsonResolver) it is D itself. Without url()
     * the URL is built from the protocol id (requestCode()) by the given RequestBuilder or a new
     * one.
     */
    class Builder<D> internal constructor(private val helper: HttpHelper) {
        private var url: String? = null
        private var urlBuilder: RequestBuilder? = null
        private var tag: Int? = null
        private var dataClass: Class<*>? = null
        private var resolverName: String? = null
        private var filePath: String? = null
        private var considerNetwork = false
        private var forcePull = false
        private var forceSave = false
        private var synSave = true
        private var checkToken: Boolean? = null
        private var sync = false
        private var ignoreResult = false
        private var canRetry = false
        private var params: HashMap<String, Any>? = null
        private var body: ByteArray? = null
        private var callback: ResponseCallback<Any?>? = null
        private var progressListener: ProgressListener? = null

        // The class the answer is parsed into.
        @Suppress("UNCHECKED_CAST")
        fun <N> setDataClass(clazz: Class<N>?): Builder<N> {
            dataClass = clazz
            return this as Builder<N>
        }

        fun <N> dataClass(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> responseClass(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> responseType(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> requestType(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> setResultClass(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> setResponseClass(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> setTargetClass(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> ofType(clazz: Class<N>?) = setDataClass(clazz)
        fun <N> setResponseType(clazz: Class<N>?) = setDataClass(clazz)

        // The URL, or what it is built from.
        fun setUrl(url: String?): Builder<D> = apply { this.url = url }
        fun url(url: String?) = setUrl(url)
        fun withParams(url: String?) = setUrl(url)
        fun setJsonBody(url: String?) = setUrl(url)
        fun setRequest(url: String?) = setUrl(url)
        fun setUrlBuilder(builder: RequestBuilder?): Builder<D> = apply { urlBuilder = builder }
        fun params(builder: RequestBuilder?) = setUrlBuilder(builder)
        fun setParams(builder: RequestBuilder?) = setUrlBuilder(builder)

        /** Parameters sent as the query (GET) or as the form (post()). */
        fun params(params: HashMap<String, Any>?): Builder<D> = apply { this.params = params }
        fun setParams(params: HashMap<String, Any>?) = params(params)

        /** Bytes sent as the body by post(), executeWithBody() and upload(), already form-encoded. */
        fun body(bytes: ByteArray?): Builder<D> = apply { body = bytes }
        fun uploadBytes(bytes: ByteArray?) = body(bytes)

        // The protocol id: it names the request in logs and builds the URL when none is given.
        fun setTag(tag: Int): Builder<D> = apply { this.tag = tag }
        fun requestCode(tag: Int) = setTag(tag)
        fun setRequestCode(tag: Int) = setTag(tag)
        fun protocol(tag: Int) = setTag(tag)
        fun setProtocol(tag: Int) = setTag(tag)
        fun protocolId(tag: Int) = setTag(tag)
        fun setProtocolId(tag: Int) = setTag(tag)
        fun setId(tag: Int) = setTag(tag)
        fun withId(tag: Int) = setTag(tag)
        fun setRequestId(tag: Int) = setTag(tag)
        fun setPort(tag: Int) = setTag(tag)

        /** Cache file of the answer, or target file of downLoad(). */
        fun setFilePath(path: String?): Builder<D> = apply { filePath = path }
        fun cacheFile(path: String?) = setFilePath(path)
        fun cachePath(path: String?) = setFilePath(path)
        fun setCachePath(path: String?) = setFilePath(path)

        /** Resolver that parses the answer, e.g. JsonResolver for a class holding the whole answer. */
        fun setResolverClass(resolver: Class<*>?): Builder<D> = apply { resolverName = resolver?.name }
        fun setResolver(resolver: Class<*>?) = setResolverClass(resolver)
        fun resolver(resolver: Class<*>?) = setResolverClass(resolver)
        fun parser(resolver: Class<*>?) = setResolverClass(resolver)

        /** When offline, answer from the cache file (if there is one) instead of failing. */
        fun setUseCache(use: Boolean): Builder<D> = apply { considerNetwork = use }
        fun useCache(use: Boolean) = setUseCache(use)
        fun cacheable(use: Boolean) = setUseCache(use)
        fun withCache(use: Boolean) = setUseCache(use)
        fun setCache(use: Boolean) = setUseCache(use)
        fun setReadCache(use: Boolean) = setUseCache(use)
        fun useNd(use: Boolean) = setUseCache(use)
        fun setFlag(use: Boolean) = setUseCache(use)
        fun setOption(use: Boolean) = setUseCache(use)
        fun setEnabled(use: Boolean) = setUseCache(use)
        fun setShowLoading(use: Boolean) = setUseCache(use)

        /** While online, ask the server even when the cache file is fresh. */
        fun setForcePull(force: Boolean): Builder<D> = apply { forcePull = force }
        fun forceRefresh(force: Boolean) = setForcePull(force)
        fun setForceRefresh(force: Boolean) = setForcePull(force)
        fun setForceNetwork(force: Boolean) = setForcePull(force)

        /** Write the cache file even when the answer holds no data. */
        fun setForceSave(force: Boolean): Builder<D> = apply { forceSave = force }

        /** Write the cache file before the answer is handed over (true, the default) or after. */
        fun setSynSave(syn: Boolean): Builder<D> = apply { synSave = syn }
        fun asyncCache(async: Boolean) = setSynSave(!async)

        /** Whether the answer goes through the token check. */
        fun needSign(check: Boolean): Builder<D> = apply { checkToken = check }
        fun setSigned(check: Boolean) = needSign(check)
        fun setEncrypt(check: Boolean) = needSign(check)

        /** Send on the calling thread and return the answer (true) or in the background (false). */
        fun setSync(sync: Boolean): Builder<D> = apply { this.sync = sync }
        fun syncRequest(sync: Boolean) = setSync(sync)
        fun cache(sync: Boolean) = setSync(sync)
        fun background(background: Boolean) = setSync(!background)
        fun setAsync(async: Boolean) = setSync(!async)
        fun setMainThread(main: Boolean) = setSync(!main)

        /** Send only: the answer is neither parsed nor handed over. */
        fun setIgnoreResult(ignore: Boolean): Builder<D> = apply { ignoreResult = ignore }
        fun silent(ignore: Boolean) = setIgnoreResult(ignore)

        /** downLoad(): try once more when the download fails. */
        fun setResumable(retry: Boolean): Builder<D> = apply { canRetry = retry }

        @Suppress("UNCHECKED_CAST")
        fun setCallback(callback: ResponseCallback<*>?): Builder<D> = apply {
            this.callback = callback as ResponseCallback<Any?>?
        }
        fun callback(callback: ResponseCallback<*>?) = setCallback(callback)
        fun listener(callback: ResponseCallback<*>?) = setCallback(callback)
        fun execute(callback: ResponseCallback<*>?) = setCallback(callback)

        fun setProgressListener(listener: ProgressListener?): Builder<D> = apply { progressListener = listener }
        fun progressListener(listener: ProgressListener?) = setProgressListener(listener)

        // Sending. Each returns the answer when synchronous, null otherwise.

        /** GET. */
        fun execute(): BaseData<D>? = send(Method.GET) as? BaseData<D>

        @Suppress("UNCHECKED_CAST")
        fun <R> get(): R? = send(Method.GET) as R?

        fun request() {
            send(Method.GET)
        }

        fun send() = request()

        fun start() = request()

        fun executeWithParams(): BaseData<D>? = execute()

        /** POST with body() as the body when one is given, otherwise with params() as the form. */
        fun post(): BaseData<D>? = send(if (body != null) Method.BODY else Method.POST) as? BaseData<D>

        /** POST with body() as the body. */
        fun executeWithBody(): BaseData<D>? = send(Method.BODY) as? BaseData<D>

        fun upload(): BaseData<D>? = executeWithBody()

        /** Saves the answer to setFilePath(); the callback gets the file's path. */
        fun downLoad(): DownResponseData? {
            val data = send(Method.DOWNLOAD) as SynResponseData? ?: return null
            return DownResponseData(data.code, data.code == ResultCode.OK_0.code, filePath, data.t)
        }

        private enum class Method { GET, POST, BODY, DOWNLOAD }

        private fun headers(requestType: RequestType?): HashMap<String, String> {
            val headers = HashMap<String, String>()
            requestType?.let { headers[HeaderKey.REQUESTTYPE.name] = it.name }
            val clazz = dataClass
            if (clazz == null || ignoreResult || requestType != null) return headers
            headers[HeaderKey.DATACLASS.name] = clazz.name
            resolverName?.let { headers[HeaderKey.RESOLVER.name] = it }
            filePath?.let { headers[HeaderKey.FILEPATH.name] = URLEncoder.encode(it, "UTF-8") }
            headers[HeaderKey.CONSIDERNETWORK.name] = considerNetwork.toString()
            headers[HeaderKey.FORCEPULL.name] = forcePull.toString()
            headers[HeaderKey.FORCESAVE.name] = forceSave.toString()
            headers[HeaderKey.SYNSAVE.name] = synSave.toString()
            checkToken?.let { headers[HeaderKey.CHECKTOKEN.name] = it.toString() }
            return headers
        }

        private fun send(method: Method): Any? {
            val requestType = if (method == Method.DOWNLOAD) RequestType.DOWNLOAD else null
            val target = url ?: tag?.let { (urlBuilder ?: RequestBuilder()).buildUrl(it) }
            val cb = if (ignoreResult) null else callback
            if (target.isNullOrEmpty() || (method == Method.DOWNLOAD && filePath.isNullOrEmpty())) {
                cb?.onFailure(IllegalStateException("no ${if (target.isNullOrEmpty()) "url" else "file path"}"))
                return null
            }
            cb?.apply {
                setUrl(target)
                tag?.let { setTag(it) }
                dataClass?.let { setDataClass(it) }
                resolverName?.let { setResolver(it) }
                setFilePath(filePath)
                setRequestType(requestType)
            }
            // A synchronous answer is handled here, so the callback is not handed to the client.
            val clientCallback = if (sync) null else cb
            val headers = headers(requestType)
            val tracker = helper.Tracker()
            val data = try {
                when (method) {
                    Method.GET -> network.get(target, headers, params, sync, clientCallback, tracker, progressListener)
                    Method.POST -> network.post(target, headers, params, sync, clientCallback, tracker, progressListener)
                    Method.BODY -> network.executeRaw(target, headers, BodyCreator {
                        ByteArrayRequestBody(body ?: ByteArray(0)).toRequestBody()
                    }, sync, clientCallback, tracker, progressListener)
                    Method.DOWNLOAD -> network.download(target, headers, filePath!!, canRetry, sync, clientCallback, tracker, progressListener)
                }
            } catch (e: Throwable) {
                // Also a client that cannot be set up (e.g. NetClient.init not called) ends here.
                cb?.onFailure(e)
                return null
            }
            if (!sync) return null
            if (method == Method.DOWNLOAD) {
                if (data?.code == ResultCode.OK_0.code) cb?.onDownSuccess(filePath) else cb?.onFailure(data?.t)
                return data
            }
            return if (ignoreResult) null else parse(data, cb)
        }

        /**
         * The object a synchronous answer parses into; the callback is told the outcome. A Void
         * answer has no data, so its envelope (BaseData) is returned to tell an answer from none.
         */
        private fun parse(data: SynResponseData?, cb: ResponseCallback<Any?>?): Any? {
            val body = data?.responseBody
            if (data == null || data.code != ResultCode.OK_0.code || body == null) {
                cb?.onError(-102, data?.t)
                return null
            }
            val bytes by lazy { body.bytes() }
            val result = try {
                data.rawPair?.second ?: bytes.takeIf { it.isNotEmpty() }
                    ?.let { JsonParser.resolverFor(resolverName).parse(dataClass, it) }
            } catch (e: Exception) {
                cb?.onError(-108, e)
                return null
            }
            if (result == null && dataClass != null && dataClass != Void::class.java) {
                cb?.onError(-108, null)
                return null
            }
            cb?.onPulled(result)
            return result ?: try {
                bytes.takeIf { it.isNotEmpty() }?.let { JsonParser.resolverFor(null).parse(Void::class.java, it) }
            } catch (e: Exception) {
                null
            }
        }
    }

    companion object {
        private val network: RequestClient = RetrofitNetwork()

        /** The companion, for Java code that names it in lower case. */
        @JvmField
        val companion = this

        /** A new helper. */
        val client: HttpHelper
            get() = HttpHelper()

        fun getInstance(): HttpHelper = HttpHelper()

        fun instance(): HttpHelper = HttpHelper()

        fun create(): HttpHelper = HttpHelper()

        fun newBuilder(): Builder<Any> = HttpHelper().newBuilder()

        fun newRequest(): Builder<Any> = newBuilder()
    }
}
