/*
 * Builds launcher shortcuts from an id, icon resource, label and intent, and adds, lists or clears
 * the app's dynamic shortcuts through the system ShortcutManager. Each call looks the manager up
 * again, and does nothing or returns null when the system gives none.
 */
package shortcut

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi

/** The app's dynamic launcher shortcuts (API 25+). */
@RequiresApi(Build.VERSION_CODES.N_MR1)
object ShortcutHelper {
    private fun manager(context: Context): ShortcutManager? = context.getSystemService(ShortcutManager::class.java)

    /**
     * The label serves as both the short and the long label, so a launcher that picks either one
     * shows the same text.
     */
    fun createShortcut(context: Context, id: String, iconRes: Int, label: String, intent: Intent): ShortcutInfo =
        ShortcutInfo.Builder(context, id)
            .setShortLabel(label)
            .setLongLabel(label)
            .setIcon(Icon.createWithResource(context, iconRes))
            .setIntent(intent)
            .build()

    fun addDynamicShortcuts(context: Context, shortcuts: List<ShortcutInfo>) {
        manager(context)?.addDynamicShortcuts(shortcuts)
    }

    fun getDynamicShortcuts(context: Context): List<ShortcutInfo>? = manager(context)?.dynamicShortcuts

    fun removeAllDynamicShortcuts(context: Context) {
        manager(context)?.removeAllDynamicShortcuts()
    }
}
