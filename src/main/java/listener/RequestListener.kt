package listener

import retrofit2.Call

/**
 * Follows one Retrofit call: when it is sent, when it is done, and how long the server took
 * (the REQUEST_TIME header, in ms). recordTime comes for every answer, recordSuccessTime only
 * for successful ones.
 */
interface RequestListener {
    fun onRequest(call: Call<*>)

    fun onFinish(call: Call<*>)

    fun recordSuccessTime(time: Long) {}

    fun recordTime(time: Long) {}
}
