package app.net.intercept

import okhttp3.Interceptor

/** Base of the app's OkHttp interceptors. */
abstract class BaseInterceptor : Interceptor
