package app

import android.content.Context
import android.content.SharedPreferences
import app.config.AppConfig

/** The application context (the one AppConfig was set up with) and its preferences. */
object AppContext {
    @JvmField
    val instance: AppContext = this

    val context: Context
        get() = AppConfig.getAppContext()

    fun openPreferences(name: String, mode: Int): SharedPreferences = context.getSharedPreferences(name, mode)
}
