package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

/**
 * The callback manager that CallbackManager.Factory hands out. No Facebook screen is ever started
 * here, so no activity result belongs to it and each one is left to the caller.
 */
class CallbackManagerImpl : CallbackManager {
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean = false
}
