/*
 * bindData stores the task, updates the view if it exists, and reports through the callback; show
 * inflates the view once, binds it and adds it to rootView; hide removes it again. A null task
 * hides the view and reports onDismissed, while reset clears the task and hides it without any
 * callback. showing follows show and hide only.
 */
package com.tormelin.welfare.ui.view.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.welfare.WelfareManager
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.databinding.WelfareFloatLeftViewLayoutBinding

/**
 * The task shown at the left edge of the welfare page: icon and title; tapping it claims the
 * reward or runs the task. It collapses to the icon while its task counts down.
 */
class SideTaskHolder(
    private val rootView: ViewGroup,
    private val layoutInflater: LayoutInflater,
    private val callback: Callback
) {
    interface Callback {
        fun getStatusBarHeight(): Int
        fun onTaskClick(view: View, taskData: SuspensionTaskVo)
        fun onRefresh()
        fun onTaskChanged(task: SuspensionTaskVo?)
        fun onDismissed()
        fun onStateChanged()
    }

    private var binding: WelfareFloatLeftViewLayoutBinding? = null
    private var task: SuspensionTaskVo? = null
    private var showing = false

    private fun initView() {
        if (binding != null) return
        val b = WelfareFloatLeftViewLayoutBinding.inflate(layoutInflater)
        b.root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The margin counts from the top of the parent, so the view sits below the status bar
            // height plus the converted 120 dp.
            topMargin = callback.getStatusBarHeight() + WelfareManager.dpToPx(120f)
        }
        b.root.setOnClickListener { view ->
            val vo = task ?: return@setOnClickListener
            // This is the same test as isCollapsed. For example, countDown 30 with taskStatus 0
            // asks for a refresh, while taskStatus 1 or countDown 0 runs the task.
            if (vo.countDown > 0 && vo.taskStatus != 1) {
                callback.onRefresh()
            } else {
                callback.onTaskClick(view, vo)
            }
        }
        binding = b
    }

    fun bindData(data: SuspensionTaskVo?) {
        // The ids are compared before task is replaced; two null tasks compare equal, so
        // onTaskChanged fires only when the id differs.
        val changed = data?.taskId != task?.taskId
        task = data
        if (data == null) {
            hide()
            callback.onDismissed()
        } else {
            // Before the first show the view does not exist yet, so only the stored task changes;
            // show binds it again after inflating.
            binding?.let {
                WelfareManager.loadImageAuto(it.dragImg, data.icon)
                it.titleTv.text = data.btnText
            }
        }
        if (changed) callback.onTaskChanged(data)
        callback.onStateChanged()
    }

    fun getData(): SuspensionTaskVo? = task

    /** Collapsed while its task counts down. */
    fun isCollapsed(): Boolean = (task?.countDown ?: 0) > 0 && task?.taskStatus != 1

    fun isShowing(): Boolean = showing

    fun show() {
        if (task == null) return
        initView()
        bindData(task)
        val root = binding?.root ?: return
        // The view is added only when it has no parent, so repeated show calls do not add it
        // twice.
        if (root.parent == null) rootView.addView(root)
        root.visibility = View.VISIBLE
        showing = true
    }

    fun hide() {
        binding?.root?.let { (it.parent as? ViewGroup)?.removeView(it) }
        showing = false
    }

    fun reset() {
        task = null
        hide()
    }
}
