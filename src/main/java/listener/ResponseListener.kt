package listener

import retrofit2.Response

/** Receives a successful (2xx) Retrofit response. */
interface ResponseListener {
    fun onResponse(response: Response<*>?)
}
