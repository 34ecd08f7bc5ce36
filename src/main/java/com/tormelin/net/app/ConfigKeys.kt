package com.tormelin.net.app

/** Settings of the network layer kept in NetInit. */
enum class ConfigKeys {
    /** okhttp3.Cache for the client. */
    CACHE,
    /** okhttp3.Headers sent with every request. */
    COMMON_HEADERS,
    /** Map<String, String> of further headers sent with every request. */
    COMMON_HEADERS_MAP,
    /** Boolean: use the system proxy. */
    ENABLE_PROXY,
    EVENT_LISTENER_FACTORY,
    /** okhttp3.Interceptor put in front of the client's own ones. */
    INTERCEPTOR,
    /** Long: connect, read and write time-out in ms. */
    REQ_TIMEOUT,
    /** Boolean: run calls on the app's NetExecutor. */
    USE_APP_EXECUTE_SERVICE,
    /** Array<String> of host names that are never accepted. */
    VERIFY_HOST
}
