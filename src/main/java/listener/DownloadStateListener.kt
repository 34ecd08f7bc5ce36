package listener

import retrofit2.Call

/** End of a download: the server time, the whole time (ms) and the finished call. */
interface DownloadStateListener {
    fun onRequestTime(time: Long)

    fun onTotalTime(time: Long)

    fun onFinished(call: Call<*>)
}
