/*
 * Shows DialogFragments on a FragmentActivity under a tag, replacing any fragment already
 * registered under that tag. Every path that shows a dialog ends in posShow, which launches on the
 * activity's lifecycle coroutine scope on the main dispatcher, checks that the activity and its
 * FragmentManager are still usable, removes the old tagged fragment and passes the new one to
 * BaseDialogFragment.L. createAndShow builds the dialog in the background, updateAndShow first
 * lets an updater change an existing fragment on the main thread, and the Builder overload wires a
 * view holder and its data into the dialog right away.
 */
package com.tormelin.frame.dialogfragment

import android.app.Activity
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.tormelin.commonlib.dialog.BaseDialogFragment
import com.tormelin.frame.inflate.DialogViewHolder
import com.tormelin.unit.UnitUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DialogFragmentHelper {

    /**
     * updateAndShow calls this on the main thread, with an activity that has passed the
     * isActivityGone check, before the fragment is shown.
     */
    interface DialogUpdater<T : BaseDialogFragment> {
        fun update(activity: FragmentActivity, fragment: T)
    }

    /**
     * createAndShow calls this on Dispatchers.Default; the activity may be null if it was
     * collected, and returning null cancels the show.
     */
    interface DialogCreator {
        fun create(activity: FragmentActivity?): DialogFragment?
    }

    /** Builds a dialog with its view holder and the data to show. */
    abstract class Builder<T, VH : DialogViewHolder<T>> {
        abstract fun createDialog(): BaseDialogFragmentWithViewHolder<T, VH>
        abstract fun createViewHolder(activity: Activity): VH
        abstract fun getData(): T?
    }

    companion object {
        /**
         * 异步创建
         * @param activity 寄主
         * @param creator 获取弹窗
         */
        @JvmStatic
        @MainThread
        fun createAndShow(
            activity: FragmentActivity?,
            creator: DialogCreator?,
            tag: String
        ) {
            activity ?: return
            creator ?: return
            val ref = WeakReference(activity)
            // The Job in this context becomes the coroutine's parent in place of the lifecycle
            // scope's Job, so destroying the lifecycle does not cancel it; the weak reference and
            // posShow's checks cover a gone activity.
            activity.lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.Default) {
                val dialogFragment = creator.create(ref.get())
                dialogFragment ?: return@launch
                // posShow switches to the main thread itself, so calling it from this background
                // coroutine is allowed.
                posShow(ref.get(), dialogFragment, tag)
            }
        }

        /**
         * 外界更新数据弹窗UI并且显示
         */
        @JvmStatic
        @MainThread
        fun <T : BaseDialogFragment> updateAndShow(
            activity: FragmentActivity?,
            fragment: T?,
            updater: DialogUpdater<T>?,
            tag: String
        ) {
            activity ?: return
            fragment ?: return
            updater ?: return
            val activityRef = WeakReference(activity)
            // Unlike createAndShow, the updater runs on the main thread, so it may touch views.
            activity.lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.Main) {
                val currentActivity = activityRef.get()
                // The activity is checked before the updater runs on Dispatchers.Main.
                if (UnitUtils.isActivityGone(currentActivity)) {
                    return@launch
                }
                updater.update(currentActivity!!, fragment)
                // posShow launches another coroutine on Main, so the show happens in a later
                // main-thread dispatch, not inside this one.
                posShow(activityRef.get(), fragment, tag)
            }
        }

        /**
         * show and showDialog both forward unchanged to createAndShow.
         */
        @JvmStatic
        @MainThread
        fun show(activity: FragmentActivity?, creator: DialogCreator?, tag: String) =
            createAndShow(activity, creator, tag)

        @JvmStatic
        @MainThread
        fun showDialog(activity: FragmentActivity?, creator: DialogCreator?, tag: String) =
            createAndShow(activity, creator, tag)

        /**
         * Forwards unchanged to updateAndShow.
         */
        @JvmStatic
        @MainThread
        fun <T : BaseDialogFragment> showWithUpdater(
            activity: FragmentActivity?,
            fragment: T?,
            updater: DialogUpdater<T>?,
            tag: String
        ) = updateAndShow(activity, fragment, updater, tag)

        /** Shows fragment under tag, replacing a dialog already shown under it. */
        @JvmStatic
        fun showPos(activity: FragmentActivity?, fragment: DialogFragment?, tag: String?) =
            posShow(activity, fragment, tag)

        /** Builds the dialog and its holder with the builder's data, then shows it under tag. */
        @JvmStatic
        @MainThread
        fun <T, VH : DialogViewHolder<T>> showPos(activity: FragmentActivity?, builder: Builder<T, VH>?, tag: String?) {
            activity ?: return
            builder ?: return
            // The dialog and holder are built synchronously on the caller's thread; only the show
            // is deferred to posShow's coroutine.
            val dialog = builder.createDialog()
            val holder = builder.createViewHolder(activity)
            holder.setData(builder.getData())
            dialog.setViewHolder(holder)
            posShow(activity, dialog, tag)
        }

        /**
         * 任意次支持，替换
         */
        @JvmStatic
        @AnyThread
        private fun posShow(activity: FragmentActivity?, fragment: DialogFragment?, tag: String?) {
            activity ?: return
            fragment ?: return
            // The coroutine keeps only a weak reference, so a pending show does not keep a
            // finished activity alive.
            val ref = WeakReference(activity)
            // Running on Main keeps fragment transactions on the main thread, whichever thread
            // called posShow.
            activity.lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.Main) {
                val currentActivity = ref.get() ?: return@launch
                if (UnitUtils.isActivityGone(currentActivity)) {
                    return@launch
                }
                val fm = currentActivity.supportFragmentManager
                fm ?: return@launch
                // A destroyed FragmentManager can no longer run transactions, so the show is
                // dropped.
                if (fm.isDestroyed) {
                    return@launch
                }
                val oldFragment = fm.findFragmentByTag(tag)
                if (oldFragment != null) {
                    // commit throws once state is saved; catching it here lets the new dialog
                    // still be handed to L.
                    try {
                        // 移除已存在的相同tag弹框
                        val beginTransaction = fm.beginTransaction()
                        beginTransaction.remove(oldFragment)
                        beginTransaction.commit()
                    } catch (e: Throwable) {
                        UnitUtils.handleThrowable(e)
                    }
                }
                // 重新显示，在T弹框中执行相关恢复代码
                BaseDialogFragment.L(fm, fragment, tag)
            }
        }
    }
}
