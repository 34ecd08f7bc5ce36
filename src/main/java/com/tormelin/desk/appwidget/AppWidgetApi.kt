/*
 * Wraps access to AppWidgetManager for the app: it keeps one manager instance, looks up the widget
 * ids placed for a provider class, and checks and requests pinning a widget. Every method gets the
 * manager through getAppWidgetManager. Each call into the manager is wrapped so that an exception
 * is printed and turns into null or false instead of propagating.
 */
package com.tormelin.desk.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build

object AppWidgetApi {
    private val TAG = "AppWidgetApi"

    /**
     * Filled by the first getAppWidgetManager call and reused afterwards, so later calls ignore
     * the context they pass.
     */
    private var appWidgetManager: AppWidgetManager? = null

    fun getAppWidgetManager(context: Context): AppWidgetManager? {
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context)
        }
        return appWidgetManager
    }

    fun <T>getAppWidgetIds(context: Context, providerClass: Class<T>) : IntArray? {
        val appWidgetManager = getAppWidgetManager(context) ?: return null
        try {
            return appWidgetManager.getAppWidgetIds(ComponentName(context, providerClass))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isPinAppWidgetSupported(context: Context): Boolean {
        // The pinning API exists only from Android O, so older devices report false without
        // touching the manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false

        val appWidgetManager = getAppWidgetManager(context) ?: return false
        return try {
            appWidgetManager.isRequestPinAppWidgetSupported
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    fun<T> requestPinAppWidget(context: Context, providerClass: Class<T>): Boolean {
        if (!isPinAppWidgetSupported(context)) return false

        val appWidgetManager = getAppWidgetManager(context) ?: return false

        return try {
            // Repeated so the API 26 call sits inside a version check; below O the support check
            // above has already returned false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // With null extras and a null callback, nothing reports back whether the user
                // accepted, so true only means the request was sent.
                return appWidgetManager.requestPinAppWidget(ComponentName(context, providerClass), null, null)
            }
            return false
        }catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
