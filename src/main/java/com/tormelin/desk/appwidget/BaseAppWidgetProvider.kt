/*
 * Base AppWidgetProvider that remembers the widget ids it has already handled, so subclasses can
 * tell a first placement from a refresh. onUpdate registers each id in an in-memory list that is
 * loaded lazily from SharedPreferences, calls onWidgetAdded only for ids it had not stored, and
 * calls onWidgetUpdate for every id. onDeleted removes ids and saves the list again. onReceive
 * also handles a package-specific update action by refreshing every id of the runtime provider
 * class. Saves go to a per-class preferences file on an IO coroutine.
 */
package com.tormelin.desk.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.tormelin.desk.AppCoroutines
import com.tormelin.desk.joinIntsToString
import com.tormelin.desk.removeIntsFrom
import com.tormelin.desk.splitToIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseAppWidgetProvider : AppWidgetProvider() {
    /**
     * Null until ensureAppWidgetIdList fills it; a manifest receiver may be created fresh for each
     * broadcast, so it is often reloaded from preferences.
     */
    private var appWidgetIdList: MutableList<Int>? = null
    val cacheKey = "KEY_APP_WIDGET_IDS"

    /**
     * Returns true when the id was already stored, so false means new; a null context also returns
     * false, which makes onUpdate treat the id as new.
     */
    private fun registerAppWidgetId(context: Context?, appWidgetId : Int) : Boolean{
        context ?: return false
        ensureAppWidgetIdList(context)
        appWidgetIdList?.let {
            val contains = it.contains(appWidgetId)
            if (!contains) {
                it.add(appWidgetId)
                // The same list object is handed to the coroutine, which serializes whatever the
                // list holds when it runs.
                saveAppWidgetIdList(context, appWidgetIdList)
            }
            return contains
        }
        return false
    }

    private fun removeAppWidgetIds(context: Context?, appWidgetIds: IntArray?) {
        context ?: return
        ensureAppWidgetIdList(context)
        appWidgetIdList.removeIntsFrom(appWidgetIds)
        saveAppWidgetIdList(context, appWidgetIdList)
    }

    private fun loadAppWidgetIds(context: Context?) : List<Int>? {
        context ?: return null
        val cache = loadCache(context, cacheKey)
        // The default loadCache never returns null, so the let always runs; only an override
        // returning null makes this return null.
        return cache?.let { splitToIntList(cache) }
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return  context.getSharedPreferences(getCacheFileName(), Context.MODE_PRIVATE);
    }

    private fun ensureAppWidgetIdList(context: Context) {
        // Loads from preferences at most once per instance; later calls use the in-memory list.
        if (appWidgetIdList != null) return
        appWidgetIdList = ArrayList()
        loadAppWidgetIds(context)?.let {
            appWidgetIdList?.addAll(it)
        }
    }

    private fun saveAppWidgetIdList(context: Context?, list: List<Int>?) {
        context ?: return
        // Runs on the IO dispatcher so the synchronous commit in saveCache does not block the
        // broadcast thread.
        AppCoroutines.scope().launch(Dispatchers.IO) {
            val cache = list.joinIntsToString()
            saveCache(context, cacheKey, cache)
        }
    }

    protected open fun getUpdateAction(context: Context?): String {
        context ?: return ""
        // For package a.b this gives a.b.appwidget.action.UPDATE, the action onReceive treats as
        // refresh-all.
        return context.packageName + ".appwidget.action.UPDATE"
    }

    // 在当前类型的Provider的方法中使用, 使用当前类型的类名作为缓存文件名
    protected fun getCacheFileName() : String {
        // Uses the runtime subclass name, so each provider type has its own file; a subclass X
        // uses X_Cache_file.
        return javaClass.simpleName + "_Cache_file"
    }

    /**
     * Appends this instance's toString, so the tag differs between instances.
     */
    protected open fun getLogTag(): String = "AppWidgetProvider" + this

    protected fun logInfo(msg: String) {
        Log.i(getLogTag(), msg)
    }

    //  ------------------------------ 可以被子类重写的方法 内部 --------------------------------
    // 小部件初次添加时被调用(可能因一个应用的多个小部件调用多次)
    protected open fun onWidgetAdded(context: Context?,
                                     appWidgetManager: AppWidgetManager?,
                                     appWidgetId : Int) {
    }

    // 小部件刷新时被调用(onUpdate或收到更新广播时)
    protected open fun onWidgetUpdate(context: Context?,
                                      appWidgetManager: AppWidgetManager?,
                                      appWidgetId : Int) {
    }
    //  ------------------------------------------------------------------------------------------

    //  ------------------------------ 可以被子类重写的方法 外部 --------------------------------
    @Suppress("MemberVisibilityCanBePrivate")
    open fun loadCache(context: Context, key: String): String? {
        val preferences = getPreferences(context)
        // A missing key yields an empty string, not null.
        return preferences.getString(key, "")
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open fun saveCache(context: Context, key: String, cache: String) {
        val edit = getPreferences(context).edit()
        edit.putString(key, cache)
        // commit writes synchronously, which is why saveAppWidgetIdList calls this from an IO
        // coroutine.
        edit.commit()
    }
    //  ------------------------------------------------------------------------------------------

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        manager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Keeps the stored list in step with the widgets still placed.
        removeAppWidgetIds(context, appWidgetIds)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        val action = intent?.action ?: return
        // The custom update action returns early and never reaches super.onReceive; every other
        // action falls through to the standard dispatch.
        if (TextUtils.equals(action, getUpdateAction(context))) {
            // this::class.java is the runtime subclass, so only that provider's placed ids are
            // refreshed, and onWidgetAdded is not called here.
            val appWidgetIds = AppWidgetApi.getAppWidgetIds(context, this::class.java)
            appWidgetIds?.forEach { appWidgetId ->
                val appWidgetManager = AppWidgetApi.getAppWidgetManager(context)
                onWidgetUpdate(context, appWidgetManager, appWidgetId)
            }
            return
        }

        super.onReceive(context, intent)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // super.onUpdate runs first; a null id array stops here.
        appWidgetIds ?: return
        for (appWidgetId in appWidgetIds) {
            // onWidgetAdded fires only for ids not seen before, while onWidgetUpdate below runs
            // for every id, new or known.
            val contains = registerAppWidgetId(context, appWidgetId)
            if (!contains) {
                onWidgetAdded(context, appWidgetManager, appWidgetId)
            }
            onWidgetUpdate(context, appWidgetManager, appWidgetId)
        }
    }
}
