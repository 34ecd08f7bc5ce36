/*
 * A dialog fragment that hosts the widget guide view holder and cannot be dismissed from outside
 * its content. Back press, the dialog's own cancel and taps outside are all turned off, and the
 * background is dimmed. The view holder's close and add buttons are the only way out.
 */
package com.tormelin.desk.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.tormelin.config.ComponentsGuideVo
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder

/**
 * 桌面组件添加引导弹窗
 */
class BookShelfAppWidgetAddGuideDialog : BaseDialogFragmentWithViewHolder<ComponentsGuideVo, BookShelfAppWidgetAddGuideViewHolder>() {

    companion object {

        /**
         * The manager shows the fragment under this same tag through DialogFragmentHelper.
         */
        const val TAG = "AppWidgetAddGuideDialog"
    }

    fun showDialog(manager: FragmentManager) {
        this@BookShelfAppWidgetAddGuideDialog.show(manager, TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackPressCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog is made non-cancelable here, which complements the fragment-level back-press
        // setting in onCreate.
        setDialogCancelable(dialog, false)
        return dialog
    }

    override fun isDimBehind(): Boolean {
        return true
    }

    /**
     * 不能点击空白处关闭
     */
    override fun isCancelableOnTouchOutside(): Boolean {
        return false
    }
}
