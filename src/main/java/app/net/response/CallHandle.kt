package app.net.response

/** A cancellable request that also gives its result once there is one. */
interface CallHandle<T> : RequestCall {
    fun getData(): T? = null
}
