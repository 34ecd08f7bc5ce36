package com.fenberen.push.base

import android.content.Context

/**
 * One push SDK, found through ServiceLoader. It keeps its device token and passes its messages to
 * PushManager.dispatchMessage.
 */
abstract class BasePushInstance {
    var token: String? = null

    abstract fun init(context: Context)

    /** The push channel code the backend knows the token under. */
    abstract fun getPushType(): Int

    /** Runs when the app starts, for SDKs that count app starts. */
    open fun umengPushOnAppStart() {
    }
}
