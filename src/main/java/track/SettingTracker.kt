package track

import android.content.Context
import app.config.AppConfig

/** Keeps the last value and time recorded for each setting. */
object SettingTracker {
    private const val PREFS = "setting_tracker"

    fun record(name: String, value: Int) {
        AppConfig.getAppContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putInt(name, value)?.putLong("${name}_time", System.currentTimeMillis())?.apply()
    }
}
