/*
 * Keeps one process-wide floating task view for a FragmentActivity and shows or hides it from five
 * inputs: the loaded task, the user, and the show, visible and scrolling flags. Each setter stores
 * its value and calls update. update shows the view only when all the conditions hold, and
 * otherwise hides it if it is shown. attach must come first: before attach, or after dismiss,
 * update returns with no effect. Values set in the meantime are still kept and apply at the next
 * update.
 */
package com.tormelin.reader.suspension

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.tormelin.beandata.user.UserInfoData
import com.tormelin.commonlib.common.ActionRouter
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.ui.view.holder.SuspensionTaskView
import com.tormelin.welfare.viewmodel.WelfareViewModel

/**
 * The floating welfare task entry of the main screen. Its task is the suspension task of the
 * welfare page data, loaded for the main screen when it attaches. It shows while the host wants
 * it (show), no page covers it (visible) and no list is scrolling.
 */
class SuspensionManager private constructor() {
    private var view: SuspensionTaskView? = null
    private var task: SuspensionTaskVo? = null
    private var user: UserInfoData? = null
    private var show = false
    private var visible = true
    private var scrolling = false

    fun attach(activity: FragmentActivity) {
        // Re-attaching releases the previous view first, so the manager never keeps two views.
        view?.release()
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        view = SuspensionTaskView(root, activity.layoutInflater, Callback(activity))
        val viewModel = ViewModelProvider(activity)[WelfareViewModel::class.java]
        // The activity is the lifecycle owner, so updates stop when it is destroyed; a page with
        // no suspension task clears task, which hides the view.
        viewModel.pageLiveData.observe(activity) { page ->
            task = page?.suspensionTask
            update()
        }
        viewModel.loadPageDataDefault(false)
    }

    fun setUser(userInfo: UserInfoData?) {
        user = userInfo
        update()
    }

    fun setShow(show: Boolean) {
        this.show = show
        update()
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        update()
    }

    fun setScrolling(scrolling: Boolean) {
        this.scrolling = scrolling
        update()
    }

    fun dismiss() {
        view?.release()
        view = null
    }

    private fun update() {
        val v = view ?: return
        val t = task
        // Example: show and visible are true and a task is loaded, but user is null, so the view
        // stays hidden until setUser supplies a user.
        if (show && visible && !scrolling && t != null && user != null) {
            v.task = t
            v.show()
        } else if (v.shown) {
            v.hide()
        }
    }

    private class Callback(private val activity: FragmentActivity) : SuspensionTaskView.ViewCallback {
        override fun onTaskClick(view: View, task: SuspensionTaskVo) {
            ActionRouter.openUrl(activity, task.btnNdaction)
        }

        override fun onCountdownTaskClick(task: SuspensionTaskVo?) {
            task?.btnNdaction?.let { ActionRouter.openUrl(activity, it) }
        }

        override fun onCountdownEnd() {}

        override fun getStatusBarHeight(): Int {
            // Looks up the platform's status_bar_height dimension by name and returns 0 when it is
            // not found.
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        }

        override fun onHidden() {}

        override fun onCountdownStart() {}
    }

    companion object {
        private val instance = SuspensionManager()

        @JvmStatic
        fun getInstance(): SuspensionManager = instance
    }
}
