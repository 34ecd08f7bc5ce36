/*
 * Publishes the app's dynamic launcher shortcuts for search, sign-in and last read, each carrying
 * an intent from DeskIntentFactory with an action string and a source title. Both public entry
 * points switch to the application context and call refreshIfNeeded, which does its work in an IO
 * coroutine. A version number stored in preferences decides whether existing shortcuts are
 * replaced. Raising SHORTCUTS_VERSION makes each device rebuild once on its next call.
 */
package com.tormelin.desk

import android.content.Context
import android.content.pm.ShortcutInfo
import android.os.Build
import com.tormelin.commonlib.PreferenceHelper
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.desk.DeskConstants.Companion.ACTION_LAST_READ
import com.tormelin.desk.DeskConstants.Companion.ACTION_TO_SEARCH
import com.tormelin.desk.DeskConstants.Companion.ACTION_TO_SIGNIN
import com.tormelin.desk.DeskConstants.Companion.SHORTCUT_LAST_READ_ID
import com.tormelin.desk.DeskConstants.Companion.SHORTCUT_SEARCH_ID
import com.tormelin.desk.DeskConstants.Companion.SHORTCUT_SIGNIN_ID
import com.tormelin.desk.DeskConstants.Companion.TITLE_LAST_READ
import com.tormelin.desk.DeskConstants.Companion.TITLE_SEARCH
import com.tormelin.desk.DeskConstants.Companion.TITLE_SIGNIN
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import shortcut.ShortcutHelper

object ChangduShortcutsManager {
    /**
     * Compared against the value saved under KEY_SHORTCUTS_VERSION; a stored value below it forces
     * one rebuild.
     */
    private const val SHORTCUTS_VERSION = 2

    private const val KEY_SHORTCUTS_VERSION = "KEY_SHORTCUTS_VERSION"
    private const val SHORTCUTS_CACHE_FILE = "SHORTCUTS_CACHE_FILE"

    @JvmStatic
    val tag: String = "ChangduShortcutsManager"

    private fun buildSearchShortcut(context: Context): ShortcutInfo =
        ShortcutHelper.createShortcut(
            context,
            SHORTCUT_SEARCH_ID,
            R.drawable.ic_shortcut_search,
            ResourceUtil.getString(R.string.shortcut_search_label),
            DeskIntentFactory.buildIntent(
                ACTION_TO_SEARCH,
                TITLE_SEARCH,
            ),
        )

    private fun buildSigninShortcut(context: Context): ShortcutInfo =
        ShortcutHelper.createShortcut(
            context,
            SHORTCUT_SIGNIN_ID,
            R.drawable.ic_shortcut_signin,
            ResourceUtil.getString(R.string.shortcut_signin_label),
            DeskIntentFactory.buildIntent(
                ACTION_TO_SIGNIN,
                TITLE_SIGNIN,
            ),
        )

    private fun buildLastReadShortcut(context: Context): ShortcutInfo =
        ShortcutHelper.createShortcut(
            context,
            SHORTCUT_LAST_READ_ID,
            R.drawable.ic_shortcut_last_read,
            ResourceUtil.getString(R.string.shortcut_last_read_label),
            DeskIntentFactory.buildIntent(
                ACTION_LAST_READ,
                TITLE_LAST_READ,
            ),
        )

    /**
     * List order is search, sign-in, then last read; all three are added in one call.
     */
    private fun applyShortcuts(context: Context) {
        val list = arrayListOf(
            buildSearchShortcut(context = context),
            buildSigninShortcut(context = context)
        )

        list += buildLastReadShortcut(context = context)

        ShortcutHelper.addDynamicShortcuts(context = context, shortcuts = list)
    }

    /**
     * Rebuilds the shortcuts when forced, when the stored shortcuts version is outdated,
     * or when no shortcuts exist yet.
     */
    private fun refreshIfNeeded(context: Context, forced: Boolean = false) {
        // Dynamic shortcuts exist only from API 25, so older devices skip everything.
        if (Build.VERSION.SDK_INT < 25) return

        AppCoroutines.scope().launch(Dispatchers.IO) {
            var map = forced
            // Example: on a first run the default 0 is read, and 0 < 2, so the rebuild is forced
            // and 2 is stored; later unforced calls read 2 and skip this branch.
            if (!forced && PreferenceHelper.getInstance().getInt(KEY_SHORTCUTS_VERSION, 0) < SHORTCUTS_VERSION) {
                map = true
                PreferenceHelper.getInstance().putInt(KEY_SHORTCUTS_VERSION, SHORTCUTS_VERSION)
            }

            val shortcuts = ShortcutHelper.getDynamicShortcuts(context)
            val hasShortcuts = !shortcuts.isNullOrEmpty()

            // Returns when no rebuild is due and shortcuts already exist; when none exist, the
            // code below still adds them and skips the removal.
            if (!map && hasShortcuts) return@launch

            if (hasShortcuts || map) {
                ShortcutHelper.removeAllDynamicShortcuts(context)
            }

            applyShortcuts(context)
        }
    }

    fun initShortcuts(context: Context) {
        // The background job keeps the application context rather than a caller's activity
        // context.
        val app = context.applicationContext
        refreshIfNeeded(context = app)
    }

    fun initShortcutsForced(context: Context) {
        val app = context.applicationContext
        refreshIfNeeded(context = app, forced = true)
    }
}
