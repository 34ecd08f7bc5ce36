/*
 * Shows one task as a floating button, laid over rootView, that the user can drag. show() inflates
 * the layout the first time it runs and places it near the bottom-right corner of rootView. It
 * then binds the stored task and attaches the button, but only when a task is set. bindTask()
 * fills in the icon, title and reward text, and it hides the button when the task is null. Taps
 * come in through the drag listener and go to the ViewCallback. The shown flag is set to true by
 * show() and to false by hide().
 */
package com.tormelin.welfare.ui.view.holder

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.welfare.WelfareManager
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.databinding.WelfareFloatRightViewLayoutBinding
import com.tormelin.welfare.widget.DraggingConstraintLayout

class SuspensionTaskHolder(
    private val rootView: ViewGroup,
    private val layoutInflater: LayoutInflater,
    private val viewCallBack: ViewCallback,
) {
    private val context = rootView.context
    /**
     * Built once on first use and shared by every getBackground() call. The shape is set to OVAL
     * after DrawableUtils.createStrokeDrawable builds the drawable.
     */
    private val backgroundDrawable: GradientDrawable by lazy {
        DrawableUtils.createStrokeDrawable(
            context,
            WelfareManager.getConfig().infoBgColor,
            WelfareManager.getConfig().pinkTextColor,
            WelfareManager.dpToPx(1f),
            0
        ).apply {
            shape = GradientDrawable.OVAL
        }
    }

    /**
     * Stays null until the first show() inflates the layout or setBinding() supplies one; until
     * then bindTask() and hide() change no views.
     */
    private var binding: WelfareFloatRightViewLayoutBinding? = null
    private var task: SuspensionTaskVo? = null
    private var shown: Boolean = false

    private fun initView() {
        if (binding == null) {
            binding = WelfareFloatRightViewLayoutBinding.inflate(layoutInflater)
            // The margins use rootView's size at this moment, so rootView should be laid out
            // before the first show(). For example, with a height of 2000 px and dpToPx(120f)
            // returning 360, topMargin is 1640.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // 尝试设置到右边下方
                topMargin = rootView.height - WelfareManager.dpToPx(120f)
                leftMargin = rootView.width - WelfareManager.dpToPx(55f)
            }
            binding?.titleTv?.apply {
                setTextColor(WelfareManager.getConfig().bottomBgColor)
            }
            binding?.root?.draggableX = false
            binding?.root?.layoutParams = params
            binding?.root?.mStatusBarHeight = viewCallBack.getStatusBarHeight()
            binding?.root?.dragViewListener =
                object : DraggingConstraintLayout.DragViewListener {
                    override fun onClick(clickView: View) {
                        // Click rule: countDown 5 with taskStatus 0 goes to onTaskPending;
                        // countDown 5 with taskStatus 1, or countDown 0 with any status, goes to
                        // onTaskClick.
                        val vo = getTask() ?: return
                        if (vo.countDown > 0) {
                            if (vo.taskStatus != 1) {
                                getViewCallback().onTaskPending(vo)
                                return
                            }
                        }
                        getViewCallback().onTaskClick(clickView, vo)
                    }
                }
            binding?.bgView?.background =
                getBackground()
        }
        // Runs on every show(), not only after inflation, so the stored task is bound again each
        // time and a null task hides the button.
        bindTask(task)
    }

    /**
     * The task is stored before the null check, so getTask() and hasTask() match what was passed.
     * If the layout isn't inflated yet, only the task is kept and the views are filled in on the
     * next show().
     */
    fun bindTask(task: SuspensionTaskVo?) {
        this.task = task
        task ?: kotlin.run {
            hide()
            return
        }
        binding ?: return
        binding?.dragImg?.let {
            WelfareManager.loadImageAuto(it, task.collapseIcon)
        }
        binding?.titleTv?.text = task.btnText
        binding?.jinfenTv?.text = task.rewardNumStr
    }

    private fun getBackground(): Drawable {
        return backgroundDrawable
    }

    /** A ViewCallback that also refreshes the tasks and hears of task changes. */
    interface Callback : ViewCallback {
        fun onRefresh()

        fun onTaskChanged(nextTask: SuspensionTaskVo?)

        /** A task still counting down was tapped: nothing to do until it is ready. */
        override fun onTaskPending(task: SuspensionTaskVo?) {
        }

        /**
         * By default a close is reported as a change to no task.
         */
        override fun onClose() {
            onTaskChanged(null)
        }
    }

    interface ViewCallback {
        fun getStatusBarHeight(): Int

        fun onTaskPending(task: SuspensionTaskVo?)

        fun onTaskClick(clickView: View, task: SuspensionTaskVo)

        fun onClose()
    }

    fun dismiss() {
        hide()
    }

    fun onResume() {
    }

    fun getBinding(): WelfareFloatRightViewLayoutBinding? = binding
    /**
     * A binding set here counts as already built: initView() won't inflate a new one or set its
     * layout params, drag listener or background.
     */
    fun setBinding(binding: WelfareFloatRightViewLayoutBinding?) {
        this.binding = binding
    }

    fun getTask() = task
    fun setTask(task: SuspensionTaskVo?) {
        this.task = task
    }

    fun getViewCallback() = viewCallBack
    fun hasTask(): Boolean = task != null
    /**
     * Also resets shown when the layout was never inflated.
     */
    fun hide() {
        binding?.root?.visibility = View.GONE
        binding?.root?.removeFromParent()

        shown = false
    }

    fun isShown(): Boolean = shown
    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    /**
     * initView() must come first so that the binding exists. If the task is null, initView() has
     * already hidden the button, so the return leaves shown false.
     */
    fun show() {
        initView()
        task ?: return
        binding?.root?.visibility = View.VISIBLE
        binding?.root?.attachToContainer(rootView)
        shown = true
    }
}
