/*
 * Builds the intents that desk shortcuts and widgets launch: a GuideActivity intent whose extras
 * carry an action string and a source title.
 */
package com.tormelin.desk

import android.content.Intent
import android.os.Bundle
import com.tormelin.frame.ThreadHelper
import com.tormelin.reader.activity.GuideActivity

object DeskIntentFactory {

    /**
     * 构建跳转到 GuideActivity 的 Intent（带 uri 参数）
     *
     * @param changduUri 跳转链接
     * @param from 跳转来源
     * @return Intent
     */
    fun buildIntent(
        changduUri: String,
        from: String
    ): Intent {
        val bundle = buildBundle(changduUri, from)
        // Uses ThreadHelper.appContext, so callers need no context; ACTION_MAIN is set alongside
        // the explicit component.
        return Intent(ThreadHelper.appContext, GuideActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            putExtras(bundle)
        }
    }

    fun buildBundle(changduUri: String, from: String): Bundle {
        return Bundle().apply {
            putString(DeskConstants.URI_KEY, changduUri)
            putString(DeskConstants.FROM_KEY, from)
        }
    }
}
