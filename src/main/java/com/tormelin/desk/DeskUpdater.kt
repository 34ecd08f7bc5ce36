/*
 * Entry points for desk refreshes: refreshAll runs unforced shortcut setup plus widget init,
 * refreshAppWidget refreshes only widgets, and refreshShortcuts forces a shortcut rebuild.
 */
package com.tormelin.desk

import android.content.Context

object DeskUpdater {
    fun refreshAll(context: Context) {
        ChangduShortcutsManager.initShortcuts(context = context)
        ChangduAppWidgetManager.initWidgets(context = context)
    }

    fun refreshAppWidget(context: Context) {
        ChangduAppWidgetManager.refreshWidgets(context = context)
    }

    fun refreshShortcuts(context: Context) {
        ChangduShortcutsManager.initShortcutsForced(context = context)
    }
}
