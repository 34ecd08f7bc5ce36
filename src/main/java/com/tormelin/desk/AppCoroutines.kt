package com.tormelin.desk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tormelin.reader.activity.GuideActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

/**
 * The application's coroutine scope for the desktop features (widgets, shortcuts), set at start.
 * Before init, a main scope of its own is used.
 */
object AppCoroutines {
    private var appScope: CoroutineScope? = null
    private val fallback: CoroutineScope by lazy { MainScope() }

    fun init(scope: CoroutineScope) {
        appScope = scope
    }

    /** The application scope has been set. */
    fun isEnabled(): Boolean = appScope != null

    fun getScope(): CoroutineScope = appScope ?: fallback

    fun scope(): CoroutineScope = getScope()

    /** The intent a widget tap opens: the start screen with the tap's extras. */
    fun createIntent(context: Context, bundle: Bundle?): Intent =
        Intent(context, GuideActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            bundle?.let { putExtras(it) }
        }
}
