/*
 * Base for holders that wrap one View and one nullable data item. setData stores the item and then
 * calls the subclass's onDataChanged, while setDataSilently stores it with no callback. onInit
 * runs once, from the constructor.
 */
package com.tormelin.utilfile.view

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import viewutils.ViewVisibilityUtils

abstract class BaseViewHolder<D> {
    private val view: View
    private var data: D? = null

    constructor(view: View) {
        this.view = view
        // Runs before the subclass's property initializers, so onInit overrides can't rely on
        // subclass fields being set.
        initialize()
    }

    /**
     * Goes through setData, so onDataChanged runs and sees null.
     */
    fun reset() {
        setData(null)
    }

    fun setData(data: D?) {
        this.data = data
        // Exceptions from onDataChanged reach the caller, with data already updated.
        onDataChanged()
    }

    fun <T : View> findView(@IdRes id: Int): T {
        return view.findViewById<View>(id) as T
    }

    fun getContext(): Context {
        return view.getContext()
    }

    protected abstract fun onDataChanged()

    protected fun getData(): D? {
        return data
    }

    fun getView(): View {
        return view
    }

    fun initialize() {
        onInit()
    }

    open fun onInit() {
    }

    protected fun setDataSilently(data: D?) {
        this.data = data
    }

    fun setVisible(visible: Boolean) {
        ViewVisibilityUtils.setVisibility(view, visible)
    }
}
