/*
 * Finds BasePushInstance implementations through ServiceLoader on first use and passes each call
 * on to all of them. It covers one-time initialization, token registration, token re-upload
 * through an uploader the caller supplies, and an app-start hook.
 */
package com.fenberen.push.base

import android.content.Context
import java.util.ServiceLoader

object PushInstanceManager {


    /**
     * Set before the init loop, so a second initPush returns false even if an instance's init
     * threw.
     */
    private var hasIniit = false

    private val pushInstance: ArrayList<BasePushInstance> by lazy {
        ArrayList<BasePushInstance>().apply {
            ServiceLoader.load(BasePushInstance::class.java)?.forEach {
                add(it)
            }
        }
    }

    fun initPush(context: Context): Boolean {
        if (hasIniit) {
            return false
        }

        hasIniit = true

        pushInstance.forEach {
            it.init(context)
        }

        return true
    }

    fun reUploadToken(instance: PushManager.IUploadInstance?) {
        instance?.let {
            pushInstance.forEach {
                instance.reUploadToken(it.token, it.getPushType())
            }
        }
    }

    /**
     * Null or empty tokens are ignored, so tokens already set on the instances are kept.
     */
    fun registerToken(token: String?) {
        if (token.isNullOrEmpty()) {
            return
        }
        pushInstance.forEach {
            it.token = token
        }
    }


    fun umengPushOnAppStart() {
        pushInstance.forEach {
            it.umengPushOnAppStart()
        }
    }


}
