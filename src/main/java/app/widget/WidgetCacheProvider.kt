/*
 * Keeps the app widget's cache strings in PreferenceHelper under the given key; loadCache passes
 * an empty string as the default.
 */
package app.widget

import android.content.Context
import com.tormelin.commonlib.PreferenceHelper
import com.tormelin.desk.appwidget.BaseAppWidgetProvider

open class WidgetCacheProvider : BaseAppWidgetProvider() {

    override fun loadCache(context: Context, key: String): String? {
        return PreferenceHelper.getInstance().getString(key, "")
    }

    override fun saveCache(context: Context, key: String, cache: String) {
        PreferenceHelper.getInstance().putString(key, cache)
    }
}
