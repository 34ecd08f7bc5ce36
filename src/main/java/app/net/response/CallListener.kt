package app.net.response

/** Told when a request is sent and when it has finished. */
interface CallListener {
    fun onRequestStart(call: RequestCall)

    fun onRequestEnd(call: RequestCall)
}
