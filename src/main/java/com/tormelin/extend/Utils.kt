package com.tormelin.extend

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The app-wide coroutine scope (background dispatcher; one failing job does not end the others). */
object Utils {
    @JvmStatic
    val instance: Utils
        get() = this

    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun scope(): CoroutineScope = scope

    @JvmStatic
    fun appScope(): CoroutineScope = scope

    /** Runs block in the background. */
    @JvmStatic
    fun post(block: () -> Unit) {
        scope.launch { block() }
    }
}
