package app.net.response

/** Receives a request's result, and the file it was saved to if any. */
fun interface DataReadyCallback<T> {
    fun onDataReady(data: T?, filePath: String?)
}
