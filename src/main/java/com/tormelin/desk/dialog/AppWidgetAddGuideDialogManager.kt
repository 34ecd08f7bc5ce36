/*
 * Decides whether to show the add-widget guide dialog after a check-in or after a finished
 * chapter, and shows it. Both entry points pass the same gate. The device must support pinning
 * widgets and no shelf widget may exist yet. A guide config must load with a positive trigger
 * number. A lifetime count and a per-day count kept in preferences must both be below the config
 * limits. When all checks pass, the dialog is posted to the main thread through a weak activity
 * reference, and both counters are raised right after posting. The chapter path also records the
 * activity's toString, so each reading page shows the guide at most once until resetLastActivity
 * clears it.
 */
package com.tormelin.desk.dialog

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import dateutil.TimeUtils
import com.tormelin.bookread.ChapterDisplayInfo
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.commonlib.PreferenceHelper
import com.tormelin.commonlib.common.ActivityUtils
import com.tormelin.config.ComponentsGuideVo
import com.tormelin.desk.AppCoroutines
import com.tormelin.desk.BookShelfAppWidgetProvider
import com.tormelin.desk.appwidget.AppWidgetApi
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import userconfig.UserConfigManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 桌面组件添加引导弹窗管理类
 *
 *  我的书架弹窗引导触发条件：
 * 1、签到
 * 2、阅读到配置的章节数时
 *
 */
object AppWidgetAddGuideDialogManager {

    private const val TAG = "AppWidgetDialogManager"
    private const val CACHE_FILE_NAME = "AppWidgetAddGuideCacheFile"
    /**
     * The lifetime keys hold plain int preferences, while the daily keys hold a "dayStamp=count"
     * string that only readShownCount and saveShownCount understand.
     */
    private const val KEY_CHECK_IN_ALL = "KEY_SHOW_BOOK_SHELF_APP_WIDGET_ADD_GUIDE_DIALOG_CHECK_IN_ALL"
    private const val KEY_CHECK_IN_DAILY = "KEY_SHOW_BOOK_SHELF_APP_WIDGET_ADD_GUIDE_DIALOG_CHECK_IN_DAILY"
    private const val KEY_READ_CHAPTER_ALL = "KEY_SHOW_BOOK_SHELF_APP_WIDGET_ADD_GUIDE_DIALOG_READ_CHAPTER_ALL"
    private const val KEY_READ_CHAPTER_DAILY = "KEY_SHOW_BOOK_SHELF_APP_WIDGET_ADD_GUIDE_DIALOG_READ_CHAPTER_DAILY"


    // 上次显示弹窗的阅读页面(为Activity的toString)
    private var lastShownActivity: String? = null

    /**
     * 是否可以显示桌面组件弹窗
     * 在触发逻辑前判断，及早过滤而不进入弹窗触发逻辑
     */
    private fun canShowGuide(
        context: Context
    ): Boolean {
        // 不支持添加桌面组件时不显示
        if (!AppWidgetApi.isPinAppWidgetSupported(context)) {
            return false
        }

        // 桌面组件已经添加，不显示
        return !hasAppWidgets(context)
    }

    /**
     * 加载配置
     */
    private fun loadGuideConfig(): ComponentsGuideVo? {
        // A missing user config yields null here, and both triggers treat null as a reason not to
        // show.
        val config = UserConfigManager.getUserConfig()
        return config?.componentsGuideCfg
    }

    /**
     * 读取显示次数
     * @param key key
     * @param today 日期
     * @return 今天显示的次数
     */
    private fun readShownCount(key: String, today: Long): Int {
        // A missing key, a value from another day, or a malformed value all read as 0, so the
        // daily count starts over on the first read of a new day. Example: stored "D=2" read with
        // today D gives 2, and read with today D+1 gives 0.
        val countStr = PreferenceHelper.getInstance().getString(key, "")
        if (TextUtils.isEmpty(countStr)) {
            return 0
        }
        try {
            // A non-numeric day or count makes toLong or toInt throw, which the catch turns into
            // 0.
            val parts = countStr!!.split("=")
            return if (parts.size >= 2 && parts[0].toLong() == today) {
                parts[1].toInt()
            } else {
                0
            }
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * 保存显示次数
     * @param key key
     * @param today 日期
     * @param count 显示次数
     */
    private fun saveShownCount(key: String, today: Long, count: Int) {
        // The whole value is overwritten, so each key keeps only one day's count.
        val value = "$today=$count"
        PreferenceHelper.getInstance().putString(key, value)
    }

    /**
     * 检查是否已有桌面组件添加
     */
    private fun hasAppWidgets(context: Context): Boolean {
        // A null or empty id array means no shelf widget has been placed.
        val ids = AppWidgetApi.getAppWidgetIds(context, BookShelfAppWidgetProvider::class.java)
        if (ids == null || ids.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * 显示引导弹窗
     * @param record 是否需要记录活动
     */
    private fun showGuideDialog(activity: FragmentActivity, record: Boolean = false) {
        // The coroutine holds only a weak reference, so a pending launch does not keep the
        // activity alive. If the activity is gone when the main dispatcher runs, nothing is shown.
        var weak = WeakReference(activity)
        if (record) {
            // This is set before the launch, so another chapter end on the same page is rejected
            // even while this show is still pending.
            lastShownActivity = activity.toString()

            AppCoroutines.getScope().launch(Dispatchers.Main) {
                val activity = weak.get()
                if (ActivityUtils.isDestroyed(activity)) {
                    return@launch
                }

                // 显示弹窗
                DialogFragmentHelper.showPos(
                    activity,
                    newGuideDialog(activity!!),
                    BookShelfAppWidgetAddGuideDialog.TAG
                )
            }
        } else {

            AppCoroutines.getScope().launch(Dispatchers.Main) {
                val activity = weak.get()
                if (ActivityUtils.isDestroyed(activity)) {
                    return@launch
                }

                // 显示弹窗
                DialogFragmentHelper.showPos(
                    activity,
                    newGuideDialog(activity!!),
                    BookShelfAppWidgetAddGuideDialog.TAG
                )
            }
        }


    }

    /** The dialog with its view holder and the guide config (a dialog without a holder closes at once). */
    private fun newGuideDialog(activity: FragmentActivity): BookShelfAppWidgetAddGuideDialog {
        val holder = BookShelfAppWidgetAddGuideViewHolder(activity)
        // The config may be null here. The holder then ignores its Add button, because onAddClick
        // returns early without data.
        holder.setData(loadGuideConfig())
        return BookShelfAppWidgetAddGuideDialog().apply { setViewHolder(holder) }
    }

    /**
     * 重置上次显示弹窗的阅读页面
     */
    fun resetLastActivity() {
        // After clearing, the same reading page can show the guide again on its next chapter end.
        // onCheckIn neither sets nor reads this field.
        lastShownActivity = null
    }

    /**
     * 读章(章节结束)触发
     * 1. 接口拉取总上限
     * 2. 接口拉取每日上限
     * 3. 接口拉取阅读章数
     * （关闭也计算次数）
     */
    fun onChapterRead(activity: FragmentActivity?, chapterInfo: BookChapterInfo?, chapterDisplayInfo: ChapterDisplayInfo? = null) {
        if (activity == null) {
            return
        }
        if (chapterInfo == null) {
            return
        }
        // 需要阅读结束
        if (chapterDisplayInfo == null) {
        }
        else if (chapterDisplayInfo.isLoading() || chapterDisplayInfo.isLocked()) {
            // A chapter that is still loading or locked does not count as read. When no display
            // info is given, this check is skipped.
            return
        }
        // 是否满足触发条件
        if (!canShowGuide(activity.applicationContext)) {
            return
        }
        // 需要正文章节
        if (chapterInfo.hasPreview()) {
            return
        }
        // 该阅读页面是否显示过弹窗
        if (TextUtils.equals(activity.toString(), lastShownActivity)) {
            return
        }

        val config = loadGuideConfig()
        // 配置文件为空则逻辑不通过
        if (config == null) {
            return
        }
        // 配置文件阅读章节数字不大于0则不通过
        if (config.readChapterNum <= 0) {
            return
        }
        // 实际读过的章节数小于配置文件阅读章节数，则不通过；注意：章节下标加1与阅读章节数量做比较
        if ((chapterInfo.chapterIndex + 1) < config.readChapterNum) {
            return
        }

        // 实际总数不小于配置文件总数的，不满足条件
        var readAllTimes = PreferenceHelper.getInstance().getInt(KEY_READ_CHAPTER_ALL, 0)
        // Example: a limit of 3 with 3 stored stops here. A limit of 0 or less blocks every show
        // on this path.
        if (readAllTimes >= config.readChapterAllTimes) {
            return
        }

        // 读取今天的显示次数
        val today = TimeUtils.getDayStamp(0)
        // The daily check uses today's day stamp, so counts from earlier days are ignored.
        var readDailyTimes = readShownCount(KEY_READ_CHAPTER_DAILY, today)
        // 实际每日总数不小于配置文件每日总数的，不满足条件
        if (readDailyTimes >= config.readChapterDailyTimes) {
            return
        }

        // 显示弹窗
        showGuideDialog(activity, true)
        // 累加实际总数
        readAllTimes++
        PreferenceHelper.getInstance().putInt(KEY_READ_CHAPTER_ALL, readAllTimes)
        // 累加实际每日总数
        readDailyTimes++
        saveShownCount(KEY_READ_CHAPTER_DAILY, today, readDailyTimes)
    }

    /**
     * 签到触发
     * 1. 接口拉取总上限
     * 2. 接口拉取每日上限
     * （关闭也计算次数）
     */
    fun onCheckIn(activity: FragmentActivity?) {
        if (activity == null) {
            return
        }

        // 是否满足触发条件
        if (!canShowGuide(activity.applicationContext)) {
            return
        }

        val config = loadGuideConfig()
        // 配置文件为空则逻辑不通过
        if (config == null) {
            return
        }
        // 配置文件签到数不大于0则逻辑不通过
        if (config.checkinNum <= 0) {
            // checkinNum only has to be positive to pass; its value is not compared to anything
            // here.
            return
        }

        // 实际总数不小于配置文件总数的，不满足条件
        var checkinAllTimes = PreferenceHelper.getInstance().getInt(KEY_CHECK_IN_ALL, 0)
        if (checkinAllTimes >= config.checkinAllTimes) {
            return
        }

        // 读取今天的显示次数
        val today = TimeUtils.getDayStamp(0)
        // The daily count comes from the "dayStamp=count" string. This path shows without the
        // record flag, so only the two counters limit check-in shows, and the prefix increments
        // below store the new values.
        var checkinDailyTimes = readShownCount(KEY_CHECK_IN_DAILY, today)
        // 实际每日总数不小于配置文件每日总数的，不满足条件
        if (checkinDailyTimes >= config.checkinDailyTimes) {
            return
        }

        // 显示弹窗
        showGuideDialog(activity)

        // 累加实际总数
        PreferenceHelper.getInstance().putInt(KEY_CHECK_IN_ALL, ++checkinAllTimes)
        // 累加实际每日总数
        saveShownCount(KEY_CHECK_IN_DAILY, today, ++checkinDailyTimes)
    }
}
