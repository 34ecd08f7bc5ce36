/*
 * Calls static init, start and stop methods on a class looked up by name at runtime, so callers
 * need no compile-time dependency on it. initMatrix passes the Application and false to
 * init(Application, Boolean), while start and stop call no-argument methods. Any failure,
 * including a missing class or method, only prints a stack trace.
 */
package com.tencent.matrix.base

import android.app.Application

object MatrixHelper {
    private const val INIT_METHOD = "init"
    private const val START_METHOD = "start"
    private const val STOP_METHOD = "stop"
    private const val MATRIX_CLASS = "com.tencent.matrix.trace.MatrixPlugins"
    private const val TAG = "Matrix.MatrixHelper"

    private fun invokeMatrix(application: Application?) {
        try {
            val clazz = Class.forName(MATRIX_CLASS)
            val method =
                clazz.getMethod(INIT_METHOD, Application::class.java, Boolean::class.java)
            method.isAccessible = true
            method.invoke(null, application, false)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun invokeMethod(className: String, methodName: String) {
        try {
            val clazz = Class.forName(className)
            val method = clazz.getMethod(methodName)
            method.isAccessible = true
            method.invoke(null)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun initMatrix(context: Application) {
        invokeMatrix(context)
    }

    fun start() {
        invokeMethod(MATRIX_CLASS, START_METHOD)
    }

    fun stop() {
        invokeMethod(MATRIX_CLASS, STOP_METHOD)
    }
}
