package com.tormelin.desk

import android.appwidget.AppWidgetManager
import android.content.Context
import com.tormelin.desk.appwidget.BaseAppWidgetProvider

/** The bookshelf home-screen widget: up to four shelf books, or a store banner when the shelf is empty. */
class BookShelfAppWidgetProvider : BaseAppWidgetProvider() {

    override fun onWidgetUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int) {
        context ?: return
        val widget = BookShelfAppWidget(context, appWidgetId)
        widget.onShow()
        widget.updateWidget()
    }
}
