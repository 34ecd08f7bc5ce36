package com.tormelin.desk

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.tormelin.bookread.ChapterDisplayInfo
import com.tormelin.bookread.ReadStateListener
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.desk.appwidget.AppWidgetApi
import com.tormelin.desk.dialog.AppWidgetAddGuideDialogManager
import com.tormelin.frame.ThreadHelper
import com.tormelin.welfare2.WelfareSignListener

/**
 * Keeps the home-screen widgets current: they are refreshed when the app starts, after reading
 * and after a sign-in; reading and sign-in may also offer the "add widget" guide.
 */
object ChangduAppWidgetManager : ReadStateListener, WelfareSignListener {

    /** Refreshes the widgets when any is on the home screen. */
    fun initWidgets(context: Context) {
        val ids = AppWidgetApi.getAppWidgetIds(context, BookShelfAppWidgetProvider::class.java)
        if (ids != null && ids.isNotEmpty()) {
            refreshWidgets(context)
        }
    }

    /** Asks the widget provider to redraw every widget. */
    fun refreshWidgets(context: Context) {
        val intent = Intent(context.packageName + ".appwidget.action.UPDATE")
        intent.setClass(context, BookShelfAppWidgetProvider::class.java)
        context.sendBroadcast(intent)
    }

    override fun onChapterChanged(activity: FragmentActivity?, chapterInfo: BookChapterInfo?, displayInfo: ChapterDisplayInfo?) {
        AppWidgetAddGuideDialogManager.onChapterRead(activity, chapterInfo, displayInfo)
    }

    /** The last-read book changed, so the widgets show the new shelf order. */
    override fun onReadFinished() {
        ThreadHelper.appContext?.let { refreshWidgets(it) }
    }

    override fun onActivity(activity: FragmentActivity?) {
        activity ?: return
        refreshWidgets(activity)
        AppWidgetAddGuideDialogManager.onCheckIn(activity)
    }
}
