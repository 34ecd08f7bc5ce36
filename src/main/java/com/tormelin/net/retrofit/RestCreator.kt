/*
 * Builds an OkHttpClient from optional NetInit settings, wraps it in a Retrofit instance with a
 * scalars converter, and creates the HttpApi service from that Retrofit. The nested holders
 * initialize on first access and chain together: RestServiceHolder reads RetrofitHolder.retrofit,
 * which takes the cached client from OkHttpHolder. refreshRestService builds a new client with or
 * without the system proxy and swaps in a new service. Every createOkHttpClient call also
 * overwrites the cached client, so okHttpClient afterwards returns the newest one. TLS uses
 * MyTrustManager, which hands server certificate checks to the platform default trust manager.
 */
package com.tormelin.net.retrofit

import android.annotation.SuppressLint
import android.text.TextUtils
import app.net.interceptor.RequestTimeInterceptor
import com.tormelin.net.app.ConfigKeys
import com.tormelin.net.app.NetInit
import com.tormelin.net.utils.NetExecutor.getExecutor
import com.tormelin.net.utils.NetLog
import java.net.Proxy
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.EventListener
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 创建并持有OkHttpClient、Retrofit和RestService
 */
class RestCreator {
    companion object {
        /**
         * 返回OkHttpClient
         */
        val okHttpClient: OkHttpClient
            get() = OkHttpHolder.getOrCreateOkHttpClient()

        /**
         * Returns whatever service is stored now, so a later refreshRestService call changes what
         * this yields.
         */
        val restService: HttpApi
            get() = RestServiceHolder.restService

        /**
         * 按代理设置重新创建RestService
         */
        fun refreshRestService(useSystemProxy: Boolean) {
            // newBuilder keeps the base URL and converter of the first Retrofit and replaces only
            // the client. Building that client also overwrites the cached OkHttpClient, but
            // RetrofitHolder.retrofit keeps its original client.
            RestServiceHolder.restService = if (useSystemProxy) RetrofitHolder.retrofit.newBuilder()
                .client(OkHttpHolder.createOkHttpClient(true)).build().create(HttpApi::class.java) else RetrofitHolder.retrofit.newBuilder().client(
                OkHttpHolder.createOkHttpClient(
                    false
                )
            ).build().create(HttpApi::class.java)
        }
    }

    @SuppressLint("CustomX509TrustManager")
    class MyTrustManager : X509TrustManager {
        // 服务端证书交给系统默认的证书校验
        private val defaultTrustManager: X509TrustManager by lazy {
            // A null KeyStore makes the factory use the platform's default CA store. The property
            // is lazy, so this runs on the first certificate check.
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            // first() throws if the factory offers no X509TrustManager, and that failure would
            // surface during the first handshake.
            factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) =
            defaultTrustManager.checkServerTrusted(chain, authType)
        /**
         * Reports the same issuers as the default manager, so the accepted issuers match the
         * checks done in checkServerTrusted.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
    }


    private class RetrofitHolder {
        companion object {
            /**
             * Read once, when RetrofitHolder is first touched; later changes to NetInit.baseUrl do
             * not reach this Retrofit.
             */
            private val baseUrl = NetInit.baseUrl

            /**
             * Built through getOrCreateOkHttpClient, so the first client honors the ENABLE_PROXY
             * setting or reuses an already cached client.
             */
            var retrofit: Retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(OkHttpHolder.getOrCreateOkHttpClient()).build()
        }
    }

    private class OkHttpHolder {
        companion object {
            /**
             * Stays null until the first build; createOkHttpClient replaces it on every call.
             */
            private var OK_HTTP_CLIENT: OkHttpClient? = null

            //创建SSLSocketFactory
            private fun createSslSocketFactory(trustManager: MyTrustManager): SSLSocketFactory? {

                // Stays null if context setup throws; the caller then skips sslSocketFactory and
                // OkHttp keeps its default.
                var factory: SSLSocketFactory? = null
                try {
                    val ssl = SSLContext.getInstance("TLS")
                    ssl.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                    factory = ssl.socketFactory
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return factory
            }

            /**
             * Returns false for an empty host and for any host found in the list; only other hosts
             * go to the default verifier. With list ["api.test"], host "api.test" fails
             * verification, while "cdn.test" is checked normally.
             */
            private fun shouldVerifyHost(
                verifyHost: Array<String>,
                hostName: String?,
                session: SSLSession?
            ): Boolean {
                return if (TextUtils.isEmpty(hostName)
                ) {
                    false
                } else !verifyHost.toCollection(ArrayList())
                    .contains(hostName) &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session)
            }

            /**
             * header() replaces earlier values of the same name, so these headers override ones
             * already on the request. If a name appears twice in headers, only its last value
             * survives.
             */
            private fun addCommonHeaders(headers: Headers, chain: Interceptor.Chain): Response {
                val request = chain.request()
                val newBuilder = request.newBuilder()
                for (i in 0 until headers.size) {
                    newBuilder.header(headers.name(i), headers.value(i))
                }
                return chain.proceed(newBuilder.build())
            }

            /**
             * Replaces the request's own Cache-Control with max-age=60, so a cached response up to
             * 60 seconds old may be served.
             */
            private fun addCacheControl(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val newBuilder = request.newBuilder()
                newBuilder.cacheControl(
                    CacheControl.Builder()
                        .maxAge(60, TimeUnit.SECONDS)
                        .build()
                )
                return chain.proceed(newBuilder.build())
            }

            private fun logMessage(message: String) {
                NetLog.log(message)
            }

            /**
             * 按NetInit中的配置创建OkHttpClient
             */
            fun createOkHttpClient(useSystemProxy: Boolean): OkHttpClient {
                // A timeout of 30000 ms is used when the key is missing, null or fails to read.
                // Each config read below swallows its exception and keeps its default.
                var timeout: Long = 30000
                try {
                    timeout = NetInit.get<Long>(ConfigKeys.REQ_TIMEOUT) ?: 30000
                } catch (e: Exception) {
                }
                var cache: Cache? = null
                try {
                    cache = NetInit.get<Cache>(ConfigKeys.CACHE)
                } catch (e: Exception) {
                }
                var headers: Headers? = null
                try {
                    headers = NetInit.get(ConfigKeys.COMMON_HEADERS)
                } catch (e: Exception) {
                }

                // Map headers are added after COMMON_HEADERS with addAll, which keeps both values
                // for a repeated name until addCommonHeaders leaves the last one. An empty map
                // maps to null and leaves headers unchanged.
                try {
                    val headersF =
                        NetInit.get<Map<String, String>>(ConfigKeys.COMMON_HEADERS_MAP)
                            ?.let {
                                if (it.isEmpty()) return@let null
                                it.toHeaders()
                            }
                    if (headersF != null) {
                        headers = headers?.newBuilder()?.addAll(headersF)?.build() ?: headersF
                    }
                } catch (e: Exception) {
                }

                var eventListenerFactory: EventListener.Factory? = null
                try {
                    eventListenerFactory =
                        NetInit.get<EventListener.Factory>(ConfigKeys.EVENT_LISTENER_FACTORY)
                } catch (e: Exception) {
                }

                var interceptor: Interceptor? = null
                try {
                    interceptor = NetInit.get<Interceptor>(ConfigKeys.INTERCEPTOR)
                } catch (e: Exception) {
                }

                var verifyHost: Array<String>? = null
                try {
                    // A value that is not a String array fails the cast and leaves verifyHost
                    // null, so no custom hostname verifier is set.
                    verifyHost = NetInit.get<Any>(ConfigKeys.VERIFY_HOST) as Array<String>
                } catch (e: Exception) {
                }

                // Defaults to true; only a non-null config value overrides it.
                var useAppExecuteService: Boolean? = true
                try {
                    val useAppExecuteServiceTemp =
                        NetInit.get<Boolean>(ConfigKeys.USE_APP_EXECUTE_SERVICE)
                    if (null != useAppExecuteServiceTemp) {
                        useAppExecuteService = useAppExecuteServiceTemp
                    }
                } catch (e: Exception) {
                }

                // A timeout of zero or below falls back to 30000 ms for connect, read and write.
                // For example, -1 gives 30 seconds.
                val build = OkHttpClient.Builder()
                    .connectTimeout(if (timeout > 0) timeout else 30000, TimeUnit.MILLISECONDS)
                    .readTimeout(if (timeout > 0) timeout else 30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(if (timeout > 0) timeout else 30000, TimeUnit.MILLISECONDS).apply {
                        val trustManager = MyTrustManager()
                        val sSLSocketFactory = createSslSocketFactory(trustManager)
                        sSLSocketFactory?.let { factory ->
                            sslSocketFactory(
                                factory,
                                trustManager
                            )
                        }
                        headers?.let {
                            // An empty Headers object is reset to null so that no header
                            // interceptor is added.
                            if ((it.size <= 0)) {
                                headers = null
                            }
                            //请求公共参数首先添加
                            headers?.let { headersFp ->
                                addInterceptor {
                                    // This interceptor is added first. Application interceptors
                                    // run in the order they are added, so every later interceptor
                                    // already sees the common headers.
                                    return@addInterceptor addCommonHeaders(headersFp, it)
                                }
                            }
                        }
                        eventListenerFactory?.let { fp ->
                            this.eventListenerFactory(fp)
                        }

                        interceptor?.let { fp ->
                            addInterceptor(fp)
                        }

                        // Added after the configured interceptor and before the cache-control and
                        // logging interceptors. Logging comes last, so it records the request as
                        // finally modified.
                        addInterceptor(RequestTimeInterceptor())
                        //缓存公共设置
                        cache?.let { fp ->
                            this.cache(fp)
                            // The max-age rule is only added when a Cache is configured, so
                            // requests without a cache keep their own Cache-Control.
                            addInterceptor {
                                return@addInterceptor addCacheControl(it)
                            }
                        }

                        //打入okhttp日志
                        if (NetInit.isDebug()) {
                            val logging = HttpLoggingInterceptor(object :
                                HttpLoggingInterceptor.Logger {
                                override fun log(message: String) {
                                    logMessage(message)
                                }
                            })
                            // BODY logs request and response headers and bodies, and only in debug
                            // mode.
                            logging.level = HttpLoggingInterceptor.Level.BODY
                            addInterceptor(logging)
                        }
                        verifyHost?.let { fp ->
                            hostnameVerifier { hostName, session ->
                                return@hostnameVerifier shouldVerifyHost(
                                    fp,
                                    hostName,
                                    session
                                )
                            }
                        }
                    }

                // A null proxy lets OkHttp fall back to its ProxySelector, which follows the
                // system proxy; NO_PROXY forces direct connections.
                if (useSystemProxy) {
                    build.proxy(null)
                } else {
                    build.proxy(Proxy.NO_PROXY)
                }

                if (useAppExecuteService == true) {
                    // The Dispatcher runs asynchronous calls on the app executor instead of
                    // OkHttp's own thread pool.
                    build.dispatcher(Dispatcher(getExecutor()))
                }
                OK_HTTP_CLIENT = build.build()
                if (NetInit.isDebug()) {
                    NetLog.log("RestCreator okHttpClient findOkHttpClient after build OK_HTTP_CLIENT:$OK_HTTP_CLIENT")
                }
                return OK_HTTP_CLIENT!!
            }

            //获取OKHttpClient
            fun getOrCreateOkHttpClient(): OkHttpClient {
                // The cached client is returned as is, whatever proxy setting it was built with.
                if (NetInit.isDebug()) {
                    NetLog.log("RestCreator okHttpClient get OK_HTTP_CLIENT:$OK_HTTP_CLIENT")
                }
                OK_HTTP_CLIENT?.let {
                    return it
                }
                // A missing or unreadable ENABLE_PROXY means a direct connection.
                val enableProxy = try {
                    val enableProxyF = NetInit.get<Boolean>(ConfigKeys.ENABLE_PROXY)
                    enableProxyF ?: false
                } catch (e: Exception) {
                    false
                }
                return createOkHttpClient(enableProxy)
            }
        }
    }

    private class RestServiceHolder {
        companion object {
            /**
             * Created once from the first Retrofit; after that, only refreshRestService replaces
             * it.
             */
            var restService: HttpApi =
                RetrofitHolder.retrofit.create(HttpApi::class.java)
        }
    }
}
