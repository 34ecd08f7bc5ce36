/*
 * Intercepts OkHttp requests that carry the custom DATACLASS or REQUESTTYPE headers and strips its
 * own control headers from the outgoing copy. It then runs a fixed pipeline: rewrite the URL and
 * body, try the file cache for GET, call the network with host retries and an optional token
 * check, then parse and cache a successful result. Control headers are always read from the
 * original request, while changes build up in one shared Request.Builder. That builder is changed
 * in place at each step, so the steps must run in the order interceptRequest calls them. Any
 * Throwable in the pipeline is reported and turned into a network-error response.
 */
package app.net.intercept

import android.net.Uri
import android.text.TextUtils
import app.net.interceptor.DownloadCallback
import app.net.interceptor.TokenCheckFilter
import com.tormelin.extend.RequestType
import com.tormelin.extend.ResponseFactory
import com.tormelin.extend.data.DataFileCache
import com.tormelin.extend.data.MultipartBody
import com.tormelin.extend.data.ParseDataCache
import com.tormelin.extend.data.RequestPolicyHolder
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.ConnectException
import com.tormelin.net.utils.NetLog
import com.tormelin.net.utils.NetworkUtils
import app.net.parser.JsonParser
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Interceptor.Chain
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response

class RequestInterceptor : BaseInterceptor {

    /**
     * Caps recursion in requestWithRetry. retryTime starts at 0 and a retry is allowed while it is
     * below 5, so one request makes at most 6 attempts: the first plus 5 retries.
     */
    private val maxRetry = 5

    /**
     * When set and needsTokenCheck accepts the request headers, proceedNetwork parses the response
     * and lets handleRequest decide whether to send the request again. When null, that step is
     * skipped.
     */
    var cacheHandler: TokenCheckFilter? = null
    /**
     * Passed unchanged to every DataFileCache save in saveToCache.
     */
    var cacheConfig: DownloadCallback? = null

    constructor(cacheConfig: DownloadCallback? = null) : super() {
        this.cacheConfig = cacheConfig
    }

    /**
     * Errors whose message equals "Canceled", ignoring case, are dropped. Everything else goes to
     * the installed policy, if there is one.
     */
    private fun reportError(url: String, throwable: Throwable) {
        if ("Canceled".equals(throwable.message,true)) return

        RequestPolicyHolder.get()?.reportError(url, throwable)
    }

    /**
     * Swallows any close failure, so cleanup cannot replace the error or response being returned.
     */
    private fun closeQuietly(response: Response?) {
        if (response != null) {
            try {
                response.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * tokenCheck is computed from the original headers before the builder strips them. Later steps
     * still read DATACLASS, FILEPATH and the others from the untouched original request.
     */
    private fun interceptRequest(chain: Chain): Response {
        val request = chain.request()
        val className = request.header("DATACLASS")
        val requestType = request.header("REQUESTTYPE")

        val tokenCheck = cacheHandler?.needsTokenCheck(request.headers) ?: false

        //不需要解析，直接返回
        if (className == null && requestType == null) {
            if (NetInit.instance.isDebug()) {
                NetLog.log("0==Okhttp============not need intercept====================")
            }
            // The pass-through keeps every other custom header, for example FILEPATH, on the wire.
            return chain.proceed(request)
        }

        val builder = request.newBuilder()

        //删除自定义的参数
        builder.removeHeader("DATACLASS")
        // Removed only from the builder copy. The original request object keeps them for the
        // cache, token and save steps.
        builder.removeHeader("RESOLVER")
        builder.removeHeader("FILEPATH")
        builder.removeHeader("CONSIDERNETWORK")
        builder.removeHeader("FORCEPULL")
        builder.removeHeader("REQUESTTYPE")
        builder.removeHeader("FORCESAVE")
        builder.removeHeader("SYNSAVE")
        builder.removeHeader("CHECKTOKEN")

        // May replace the builder's URL with the resolver's encrypted form and re-encode a POST
        // form body.
        convertPostBody(request, builder)

        // A non-null result is either a fresh cache hit or an offline outcome, and the network is
        // not contacted.
        var response = tryCachedResponse(request, builder)
        if (response != null) return response

        response = proceedNetwork(chain, builder, tokenCheck)
        // Gets the original request so it can read FILEPATH, FORCESAVE and SYNSAVE, which the
        // builder no longer has.
        response = saveToCache(request, builder, response)

        return response
    }

    /**
     * Reports stale when the path is empty, the file is missing, or the file's age is at least
     * expireTime ms. For example, with expireTime 60000 and a file written 30 s ago, the age is
     * 30000 < 60000, so it is not stale. An expireTime of 0 counts any existing file as stale.
     */
    private fun isCacheStale(cacheFilePath: String?, expireTime: Long): Boolean {
        if (!TextUtils.isEmpty(cacheFilePath)) {
            val cacheFile = File(cacheFilePath)
            if (cacheFile.exists()) {
                //是否过期
                val lastModify = System.currentTimeMillis() - cacheFile.lastModified()
                if (lastModify < expireTime) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Download-style requests keep their URL and body. Other requests always get the resolver's
     * encrypted URL, even GETs. Only a POST whose body is a FormBody is re-encoded. If encoding
     * fails, the stack trace is printed and the original body stays.
     */
    private fun convertPostBody(request: Request, builder: Request.Builder) {
        val requestType = request.header("REQUESTTYPE")
        if (!TextUtils.isEmpty(requestType) && (requestType == RequestType.DOWNLOAD.name || requestType == RequestType.DOCUMENT.name || requestType == RequestType.INPUTSTREAM.name)) return

        val resolver = JsonParser.resolverFor(request.header("RESOLVER"))
        val url = resolver.encryptUrl(request.url.toString())
        builder.url(url)

        // A true result means the resolver has rewritten the request itself, so the form
        // re-encoding below is skipped.
        if (resolver.transformRequest(request, builder)) return
        if (request.method == "GET") return
        if (request.method != "POST") return

        val body = request.body
        if (body is FormBody) {
            val parts = mutableListOf<MultipartBody.MultipartPart>()
            try {
                for (i in 0 until body.size) {
                    // Only values are URL-encoded, not names. A value "a b" becomes "a+b", because
                    // URLEncoder writes a space as a plus sign.
                    parts.add(MultipartBody.MultipartPart(body.name(i),URLEncoder.encode(body.value(i),"UTF-8")))
                }
                val encoded = MultipartBody.toBytes(parts)
                builder.method(request.method, encoded.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Returns null to send the request to the network, or a ready response. Only non-download GETs
     * take part. The !! calls below need CONSIDERNETWORK and FORCEPULL to be present. Without them
     * an exception reaches intercept, which returns a network-error response.
     */
    @Suppress("DEPRECATION")
    private fun tryCachedResponse(request: Request, builder: Request.Builder): Response? {
        val requestType = request.header("REQUESTTYPE")
        if (!TextUtils.isEmpty(requestType) && (requestType == RequestType.DOWNLOAD.name || requestType == RequestType.DOCUMENT.name || requestType == RequestType.INPUTSTREAM.name)) return null
        if (request.method != "GET") return null

        val className = request.header("DATACLASS")
        val resolverKey = request.header("RESOLVER")
        val filePath = request.header("FILEPATH")?.let { URLDecoder.decode(it, "UTF-8") }
        val considerNetwork = request.header("CONSIDERNETWORK")?.toBoolean()
        val forcePull = request.header("FORCEPULL")?.toBoolean()

        var liveData: Any? = null
        var readData: ByteArray? = null
        var cacheExpired = true
        // 需要考虑网络且当前无网络时，只能使用缓存
        val networkUsable = !(considerNetwork!! && !NetworkUtils.isNetworkAvailable())
        val skipCache = forcePull!! && networkUsable

        // A cache read needs a target class, a cache path and no forced pull. An empty file is
        // treated the same as no cache.
        if (!className.isNullOrEmpty() && !skipCache && !filePath.isNullOrEmpty()) {
            // read content
            readData = DataFileCache.read(filePath)
            if (readData != null && readData.isNotEmpty()) {
                // check expire
                if (NetInit.instance.isDebug()) {
                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>RequestInterceptor doGetCache parser===Thread:${Thread.currentThread().name}")
                }

                liveData = JsonParser.resolverFor(resolverKey).parse(Class.forName(className), readData)
                if (liveData != null) {
                    // With no policy the cut-off is -1, so any existing file passes this check. A
                    // file last modified before the policy's cache time marks the entry as
                    // expired.
                    val cacheTime = RequestPolicyHolder.get()?.getCacheTime() ?: -1L
                    val cacheFile = File(filePath)
                    if (!cacheFile.exists() || !cacheFile.isFile || cacheFile.lastModified() >= cacheTime) {
                        cacheExpired = false
                    }
                    // The resolver's dataSize result is used as the expiry in ms that isCacheStale
                    // compares with the file's age. At 0 the file is deleted, so isCacheStale then
                    // finds no file and reports stale. readData and liveData stay set for the
                    // offline branch.
                    val expireTime = JsonParser.resolverFor(resolverKey).dataSize(liveData)
                    if (expireTime == 0L) {
                        File(filePath).delete()
                    }
                    // A cache hit needs the entry to pass both the policy cut-off and the per-data
                    // expiry.
                    if (!cacheExpired && !isCacheStale(filePath, expireTime)) {
                        return ResponseFactory.createSuccessResponse(builder.build(), readData)
                    }
                }
            }
        }
        // Offline, the parsed cache is served even when expired. Otherwise a network-error
        // response is built, so null is returned only when the network may be used.
        if (!networkUsable) {
            //从缓存读取数据
            if (readData != null && liveData != null) {
                return ResponseFactory.createSuccessResponse(builder.build(), readData)
            } else {
                return ResponseFactory.createNetworkErrorResponse(builder.build())
            }
        }
        return null
    }

    /**
     * url is taken before mapUrl. That pre-mapping URL is what requestWithRetry gets as oldUrl,
     * and what error reports and clientInfoFor use, even when the builder now points at the mapped
     * URL.
     */
    private fun proceedNetwork(
        chain: Chain,
        builder: Request.Builder,
        check: Boolean
    ): Response {
        val url = builder.build().url.toString()
        if (NetInit.instance.isDebug()) {
            NetLog.log("1==Okhttp===url=============================$url")
        }

        val policy = RequestPolicyHolder.get()
        val updatedUrl = policy?.mapUrl(url)

        if (NetInit.instance.isDebug()) {
            NetLog.log("2==Okhttp===url=============================$updatedUrl")
        }

        if (updatedUrl != null) {
            builder.url(updatedUrl)
        }

        var response: Response? = null

        try {
            val requestMeta = chain.request().header("RESOLVER")
            // Uses the resolver's client info when it is non-empty, otherwise
            // MultipartBody.clientInfoFor(url). The header is set only when one of them gives a
            // non-null value.
            val cInfo = JsonParser.resolverFor(requestMeta).getClientInfo().takeIf { !it.isNullOrEmpty() } ?: MultipartBody.clientInfoFor(url)
            cInfo?.let { builder.header("clientinfo",it) }

            // A failure after every retry is reported here and leaves response null for the steps
            // below.
            response = requestWithRetry(url, chain, builder, 0)

        } catch (exception: Exception) {
            if (NetInit.instance.isDebug()) {
                NetLog.log(exception.toString())
            }

            reportError(url, exception)
        }

        try {
            // The body is read fully to parse it, so the original response can no longer serve it.
            // If handleRequest returns false, the request is sent again with the shared builder.
            // Otherwise a copy is rebuilt around the bytes already read.
            if (check && cacheHandler != null) {//token check
                val request = chain.request()
                val className = request.header("DATACLASS")
                val resolverKeyx = request.header("RESOLVER")
                val raw = response?.body?.bytes()

                var rebuild: Response? = null

                if (raw != null) {
                    val mapx = JsonParser.resolverFor(resolverKeyx).parse(Class.forName(className), raw)

                    if (cacheHandler?.handleRequest(mapx, builder) == false){
                        rebuild = requestWithRetry(url, chain, builder, 0)
                    } else {
                        rebuild = ResponseFactory.rebuildResponseWithBody(request, response!!.newBuilder().build(), raw)
                    }
                }

                if (rebuild == null) {
                    // Covers a response without a body. If the network call gave no response at
                    // all, response!! throws here. The catch reports it, and the null response
                    // falls through to the error response below.
                    rebuild = ResponseFactory.rebuildResponseWithBody(request, response!!.newBuilder().build(), raw)
                }

                // Safe to close only now, because its bytes are already held in raw or in the
                // rebuilt response.
                closeQuietly(response)
                response = rebuild
            }
        } catch (exception: Exception) {
            if (NetInit.instance.isDebug()) {
                NetLog.log(exception.toString())
            }

            reportError(url, exception)
        }

        // Guarantees a non-null result, so saveToCache always receives a response.
        if (response == null) {
            response = ResponseFactory.createNetworkErrorResponse(builder.build())
        }

        return response
    }

    /**
     * Only successful, non-download responses with a DATACLASS are touched. Their body is read
     * fully, parsed, saved to the file cache when allowed, stored in ParseDataCache, and then
     * rebuilt around the same bytes because the original body was consumed. Any failure is
     * swallowed, leaving whatever newResponse holds at that point.
     */
    private fun saveToCache(request: Request, builder: Request.Builder, response: Response): Response {
        val requestType = request.header("REQUESTTYPE")

        // 原有的文件下载结果不进行解析操作
        if (!TextUtils.isEmpty(requestType) && (requestType == RequestType.DOWNLOAD.name || requestType == RequestType.DOCUMENT.name || requestType == RequestType.INPUTSTREAM.name)) return response

        if (!response.isSuccessful) return response

        var newResponse = response

        try {
            var raw: ByteArray? = null
            val filePath = request.header("FILEPATH")?.let { URLDecoder.decode(it, "UTF-8") }
            val className = request.header("DATACLASS")
            val resolverKey = request.header("RESOLVER")
            // FORCESAVE defaults to false and SYNSAVE to true when absent. toBoolean ignores case,
            // so "TRUE" counts as true.
            val forceSave = (request.header("FORCESAVE") ?: "false").toBoolean()
            val synSave = (request.header("SYNSAVE") ?: "true").toBoolean()
            // The cache is keyed by the original URL, not the encrypted or mapped URL sent on the
            // wire.
            val originalUrl = request.url.toString()

            if (!className.isNullOrEmpty()) {//需要解析成javabean
                val responseBody = response.body
                if (responseBody != null) {
                    // If bytes() throws, raw stays null and the rebuild below uses that null body.
                    try {
                        raw = responseBody.bytes()
                        if (raw.isNotEmpty()) {
                            val resolver = JsonParser.resolverFor(resolverKey)
                            if (NetInit.instance.isDebug()) {
                                NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>RequestInterceptor doSaveCache parser===Thread:${Thread.currentThread().name}")
                            }
                            val resultObject = resolver.parse(Class.forName(className), raw)

                            if (resultObject != null) {
                                // Saves only when there is a path and either dataSize is positive
                                // or FORCESAVE is set. An empty result is therefore not cached by
                                // default.
                                if (!filePath.isNullOrEmpty() && (resolver.dataSize(resultObject) > 0 || forceSave)) {
                                    if (NetInit.instance.isDebug()) {
                                        NetLog.log("===================进行缓存")
                                    }

                                    // SYNSAVE=false calls saveCopy with a clone of the bytes
                                    // instead of the array kept for the response.
                                    if (synSave) {
                                        DataFileCache.save(originalUrl, raw, filePath, cacheConfig)
                                    } else {
                                        DataFileCache.saveCopy(originalUrl, raw.clone(), filePath, cacheConfig)
                                    }
                                }

                                val dataCache = ParseDataCache
                                val cacheKey = dataCache.buildKey(resultObject)

                                if (NetInit.instance.isDebug()) {
                                    NetLog.log(">>>>>>>>>>>>>result>>>>>>>>>RequestInterceptor putDataToCache cacheKey:$cacheKey data:$resultObject")
                                }

                                // The key goes on the response as a header, and the parsed object
                                // is stored in ParseDataCache under that same key.
                                newResponse = newResponse.newBuilder().addHeader("PARSE_DATA_CACHE_KEY_HEADER", cacheKey).build()
                                dataCache.put2(cacheKey, resultObject)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    // 重新构建响应
                    newResponse = ResponseFactory.rebuildResponseWithBody(
                        builder.build(),
                        newResponse,
                        raw
                    )
                }
            }
        } catch (e: Exception) {
        }

        return newResponse
    }

    /**
     * Catches every Throwable, including Errors, so this interceptor never throws. Failures become
     * a network-error response built from the original request.
     */
    override fun intercept(chain: Chain): Response {
        try {
            return interceptRequest(chain)
        } catch (throwable: Throwable) {
            val request = chain.request()
            reportError(request.url.toString(), throwable)
            return ResponseFactory.createNetworkErrorResponse(request)
        }
    }

    /**
     * Never returns null. It either returns a response or throws the last exception. The builder
     * is changed in place, so after a retry the caller's builder points at the last retry URL.
     * Later builder.build() calls, such as the token resend or saveToCache, use that URL.
     */
    @Throws(Exception::class)
    private fun requestWithRetry(
        oldUrl: String,
        chain: Chain,
        newRequestBuilder: Request.Builder,
        retryTime: Int
    ): Response? {
        val request = newRequestBuilder.build()
        var retryResponse: Response? = null
        var response: Response? = null
        var exception: Exception? = null
        try {
            response = chain.proceed(request)
        } catch (throwable: Throwable) {
            if (NetInit.instance.isDebug()) {
                NetLog.logError(throwable)
            }

            exception = ConnectException(10030, throwable.message, oldUrl, throwable)
        }

        // When host replacement is enabled, retries are attempted even after a successful
        // response. Otherwise only a missing or unsuccessful response triggers one, and only if
        // the policy allows it and returns a different, non-empty URL.
        if (response == null || !response.isSuccessful || RequestPolicyHolder.get()?.isHostReplaceEnabled() == true) {
            val policy = RequestPolicyHolder.get()
            if (policy != null && policy.canRetry() && retryTime < maxRetry) {
                val newUrl = RequestPolicyHolder.get()?.getRetryUrl(oldUrl)
                if (!TextUtils.isEmpty(newUrl) && newUrl != oldUrl) {
                    if (NetInit.instance.isDebug()) {
                        NetLog.log("requestWithRetryIfNeeded==oldUrl:$oldUrl")
                        NetLog.log("requestWithRetryIfNeeded===retryTime:$retryTime")
                        NetLog.log("requestWithRetryIfNeeded===newUrl:$newUrl")
                    }
                    try {
                        val oldUri = Uri.parse(oldUrl)
                        val oldHost = oldUri.host
                        if (oldHost != null) {
                            // Host is set to this level's oldUrl host. In deeper calls oldUrl is
                            // the previous retry URL, so Host carries the previous hop's host, not
                            // the first one.
                            newRequestBuilder.header("Host", oldHost)
                        }
                        val policy2 = RequestPolicyHolder.get()
                        if (policy2 != null && policy2.isHostReplaceEnabled()) {
                            val newUri = Uri.parse(newUrl)
                            // Uri.getPort gives -1 when the URL has no explicit port, so these
                            // values can look like "host:-1".
                            newRequestBuilder.header("oldHost", oldUri.host + ":" + oldUri.port)
                            newRequestBuilder.header("replaceHost", newUri.host + ":" + newUri.port)
                        }
                        newRequestBuilder.url(newUrl!!)

                        closeQuietly(response)

                        // The current response is closed before recursing, so only the deepest
                        // response reaches the caller.
                        retryResponse = requestWithRetry(newUrl, chain, newRequestBuilder, retryTime + 1)

                    } catch (e: Exception) {
                        exception = e
                        if (NetInit.instance.isDebug()) {
                            NetLog.log(e.toString())
                        }
                    }
                }
            }
        }

        // A successful retry hides an earlier exception. With no retry response, a stored
        // exception is rethrown, whether it came from this level's call or a deeper level. An
        // unsuccessful response with no retry is returned as it is.
        if (retryResponse == null) {
            if (exception != null) {
                closeQuietly(response)
                throw exception
            }
        } else {
            response = retryResponse
        }

        return response
    }

}
