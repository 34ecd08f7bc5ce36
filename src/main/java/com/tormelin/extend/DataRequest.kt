package com.tormelin.extend

/** Starts backend requests; the same as HttpHelper. */
class DataRequest {
    companion object {
        /** A new HttpHelper. */
        fun getInstance(): HttpHelper = HttpHelper()

        fun newRequest(): HttpHelper.Builder<Any> = HttpHelper().newRequest()
    }
}
