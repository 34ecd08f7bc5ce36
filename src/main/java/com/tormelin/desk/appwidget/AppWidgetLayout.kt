/*
 * Base for a RemoteViews-backed widget layout: a subclass supplies a layout resource, the
 * RemoteViews is built from it at construction, and PendingIntent helpers build click targets for
 * its views. A layout with a negative appWidgetId is a child that forwards refreshes to its group,
 * while one with a real id pushes its views to AppWidgetManager.
 */
package com.tormelin.desk.appwidget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.tormelin.desk.AppCoroutines

abstract class AppWidgetLayout(val context: Context, val appWidgetId : Int, val group: AppWidgetLayout? = null) {
    protected lateinit var remoteViews: RemoteViews
    /**
     * The init block runs inside the base constructor, so getLayoutId is called before subclass
     * fields are set; overrides must not depend on their own state.
     */
    init { initRemoteViews() }


    /**
     * A child constructor: id -1 makes isRoot true, so updateWidget delegates to group.
     */
    constructor(context: Context, group: AppWidgetLayout) : this(context, -1, group)

    fun getViews() = remoteViews

    // 返回小部件布局的资源ID
    abstract fun getLayoutId(): Int

    fun getLayoutName() = javaClass.simpleName

    private fun initRemoteViews() {
        remoteViews = RemoteViews(context.packageName, getLayoutId())
    }

    fun createActivityPendingIntent(intent: Intent, requestCode : Int = 0) : PendingIntent {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so two
        // targets with the same intent and requestCode share one PendingIntent and the last extras
        // win.
        return PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun createClickPendingIntent(bundle: Bundle? = null, requestCode : Int = 0) : PendingIntent {
        val intent = AppCoroutines.createIntent(context, bundle)
        return createActivityPendingIntent(intent, requestCode)
    }

    fun <T>createClickPendingIntent(clazz: Class<T>, bundle: Bundle? = null, requestCode : Int = 0) : PendingIntent {
        val intent = Intent(context, clazz)
        bundle?.let {
            intent.putExtras(it)
        }
        return createActivityPendingIntent(intent, requestCode)
    }


    // appWidgetId小于0时, 刷新交给group处理
    open fun isRoot() = appWidgetId < 0

    // 这个方法不考虑布局的隐藏和显示,隐藏和显示应该由子布局自己实现
    fun updateWidget() {
        val isRoot = isRoot()
        // A negative id forwards the refresh up the chain; with a null group the refresh is
        // dropped.
        if (isRoot) {
            group?.updateWidget()
        }else {
            // Sends this layout's whole RemoteViews, which replaces what the host shows for that
            // id.
            AppWidgetApi.getAppWidgetManager(context)?.updateAppWidget(appWidgetId, remoteViews)
        }
    }

    open fun onShow() {
    }

}
