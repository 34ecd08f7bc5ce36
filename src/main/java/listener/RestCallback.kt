package listener

import android.os.Handler
import android.os.Looper
import com.tormelin.net.utils.ConnectException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback of an asynchronous RestClient call. The listeners are told on the main
 * thread: a 2xx answer goes to responseListener, any other answer (as a ConnectException) or a
 * failed call to failureCallback; requestListener then gets the request time and onFinish.
 */
class RestCallback(
    private val requestListener: RequestListener?,
    private val responseListener: ResponseListener?,
    private val failureCallback: FailureCallback?
) : Callback<ResponseBody?> {
    private val handler = Handler(Looper.getMainLooper())

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        handler.post {
            val requestTime = response.headers()["REQUEST_TIME"]?.toLongOrNull() ?: 0
            if (response.isSuccessful) {
                responseListener?.onResponse(response)
                if (requestTime > 0) requestListener?.recordSuccessTime(requestTime)
            } else {
                var msg = response.message()
                try {
                    msg += response.errorBody()?.string() ?: ""
                } catch (e: Exception) {
                }
                failureCallback?.onFailure(ConnectException(response.code(), msg, call.request().url.toString()))
            }
            if (requestTime > 0) requestListener?.recordTime(requestTime)
            requestListener?.onFinish(call)
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        handler.post {
            failureCallback?.onFailure(t)
            requestListener?.onFinish(call)
        }
    }
}
