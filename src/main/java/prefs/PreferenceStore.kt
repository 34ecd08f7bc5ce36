/*
 * Opens the app's SharedPreferences files by name through the application context from AppConfig.
 * The getters are aliases over getSharedPreferences; those without a mode use MODE_PRIVATE. Each
 * put helper writes one key with apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.config.AppConfig

/** The app's SharedPreferences files, opened by name. */
object PreferenceStore {
    /**
     * Lets Java code reach the object as the field PreferenceStore.instance.
     */
    @JvmField
    val instance: PreferenceStore = this

    fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        AppConfig.getAppContext().getSharedPreferences(name, mode)

    fun getPreferences(name: String, mode: Int): SharedPreferences = getSharedPreferences(name, mode)

    fun getPreferences(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getPrefs(name: String, mode: Int): SharedPreferences = getSharedPreferences(name, mode)

    fun getStore(name: String): SharedPreferences = getPreferences(name)

    fun putString(name: String, key: String, value: String?) {
        getPreferences(name).edit().putString(key, value).apply()
    }

    fun putInt(name: String, key: String, value: Int) {
        getPreferences(name).edit().putInt(key, value).apply()
    }

    fun putBoolean(name: String, key: String, value: Boolean) {
        getPreferences(name).edit().putBoolean(key, value).apply()
    }
}
