package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Use by clients to allow the Facebook SDK to hook into Activity or
 * Fragment's onActivityResult function.
 *
 * <p/>
 * Using this interface is a requirement for clients handling Facebook login or using the Facebook
 * Share dialog so that the Facebook SDK can get proper callbacks.
 */
interface CallbackManager {
    /**
     * Parameters for activity result
     *
     * @property requestCode the request code
     * @property resultCode the result code
     * @property data the data
     */
    data class ActivityResultParameters(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?,
    )

    /**
     * This must be called if and only if the parent activity's onActivityResult function is called
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if caller should end its handling of activity result
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean

    /** Factory for creating the callback manager */
    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}
