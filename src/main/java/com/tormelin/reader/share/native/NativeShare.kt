/*
 * Each setter forwards to the single ShareBuilder made for the activity and returns this
 * NativeShare. build adds no step of its own. share finishes the builder and starts the share.
 */
package com.tormelin.reader.share.native

import android.app.Activity
import com.tormelin.reader.share.nativeshare.ShareBuilder

/** Kotlin entry to ShareBuilder: from(activity).setContentType(..).setText(..).build().share(). */
class NativeShare private constructor(activity: Activity) {
    private val builder = ShareBuilder.with(activity)

    fun setContentType(type: String) = apply { builder.setMimeType(type) }

    fun setText(text: String?) = apply { builder.setText(text) }

    fun build() = this

    fun share() = builder.build().share()

    companion object {
        @JvmStatic
        fun from(activity: Activity) = NativeShare(activity)
    }
}
