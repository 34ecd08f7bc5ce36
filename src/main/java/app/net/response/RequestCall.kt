package app.net.response

/** A request in flight that can be cancelled. */
interface RequestCall {
    fun cancel()

    fun isCanceled(): Boolean

    fun isExecuted(): Boolean
}
