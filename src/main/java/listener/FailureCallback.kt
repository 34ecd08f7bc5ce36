package listener

/** Receives the error that ended a request. */
interface FailureCallback {
    fun onFailure(throwable: Throwable?)
}
