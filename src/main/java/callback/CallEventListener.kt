package callback

import listener.RequestListener
import retrofit2.Call

/**
 * A RequestListener told in start/end terms. The request time of every answer arrives as
 * onRequestProgress, that of a successful one also as onResponseProgress (both in ms).
 */
interface CallEventListener : RequestListener {
    fun onRequestProgress(progress: Long)

    fun onResponseProgress(progress: Long)

    fun onRequestStart(call: Call<*>)

    fun onRequestEnd(call: Call<*>)

    override fun onRequest(call: Call<*>) = onRequestStart(call)

    override fun onFinish(call: Call<*>) = onRequestEnd(call)

    override fun recordTime(time: Long) = onRequestProgress(time)

    override fun recordSuccessTime(time: Long) = onResponseProgress(time)
}
