/*
 * Controls a bottom floating task bar that is inflated from a ViewStub on first access to binding
 * and shows one task from a TaskPair. show checks for tasks and wires the views once in setupView.
 * bindTasks and bindData then choose the task through selectTask and draw its text, icon, and
 * either the button or a countdown. Tapping close hides the bar and stamps lastCloseTime. Later
 * setScrollIdle calls checkReshow, which shows the bar again once the task's showInterval has
 * passed and no countdown is running. dismissListener hears onShow and onDismiss, with true passed
 * only for the user's close.
 */
package com.tormelin.welfare.ui.view.holder

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewStub
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.welfare.WelfareManager
import com.tormelin.analytics.ViewTrackingHub
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.databinding.WelfareBottomFloatLayoutBinding
import com.tormelin.welfare.viewmodel.WelfareViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BottomFloatTaskHolder(
    val viewStub: ViewStub,
    private val viewModel: WelfareViewModel,
    private val dismissListener: DismissListener
) {
    /** The float's owner: told when the float reaches the bottom and when it is closed. */
    interface Listener : DismissListener {
        fun onBottomChanged(isBottom: Boolean)

        fun onClose()

        override fun onShow() {
        }

        /**
         * A Listener hears onClose only for the close button, since every other hide path reports
         * onDismiss(false).
         */
        override fun onDismiss(realDismiss: Boolean) {
            if (realDismiss) onClose()
        }
    }

    interface DismissListener {

        fun onShow()

        /**
         * 真正移除
         */
        fun onDismiss(realDismiss: Boolean)
    }

    /**
     * The first access inflates the stub. After that the stub has no parent, which setupView,
     * hideIfNoTask and isDetached rely on.
     */
    private val binding: WelfareBottomFloatLayoutBinding by lazy { inflateBinding() }

    class TaskPair(
        val primaryTask: SuspensionTaskVo?,
        val secondaryTask: SuspensionTaskVo?,
    )

    /**
     * Set by show, setupView and resetSelectedTask; cleared by the close click, hideIfNoTask and
     * applyVisibility; read by dismiss and isClosed.
     */
    var isShowing: Boolean = false

    var taskPair: TaskPair? = null
        private set
    /**
     * Wall-clock milliseconds of the last close tap; 0 means never closed, and checkReshow then
     * never shows the bar.
     */
    var lastCloseTime = 0L

    /**
     * The task currently drawn, chosen in bindData; the root click and checkReshow read it, and
     * resetSelectedTask clears it.
     */
    private var suspensionTask: SuspensionTaskVo? = null

    private val pendingBackground: Drawable by lazy { createPendingBackground() }

    private val doneBackground: Drawable by lazy { createDoneBackground() }

    /**
     * Delayed page reload started in bindData; cancelled at the start of every bindData and in
     * hide.
     */
    var countDownJob: Job? = null

    var countDownView: CountDownHolder? = null

    /**
     * The body runs only while the stub still has a parent, that is before the first inflation, so
     * styling and click listeners are set once; touching binding here is what inflates it.
     */
    private fun setupView() {
        if (viewStub?.parent != null) {
            countDownView = CountDownHolder(
                binding.bottomFloatCdv
            ).apply {
                val mgr = WelfareManager
                val itemSizePx = mgr.dpToPx(15f)
                val textSizePx = mgr.spToPx(13f)
                setBackground2(null)
                setItemSize(itemSizePx, itemSizePx)
                val textColor = "#999999".toColorInt()
                setTimeColor(textColor)
                setTimeTextSize(textSizePx)
                setDividerTextSize(textSizePx)
                setDividerColor(textColor)
            }

            val mgr = WelfareManager
            binding.apply {
                root.setBackgroundResource(R.drawable.bg_bf000000_8)
                bottomFloatCdvGroup.setBackgroundResource(R.drawable.bg_f2f2f2_16)
                bottomFloatClose.setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                        binding.root.context,
                        mgr.config.grayTextColor,
                        R.drawable.welfare_sign_dialog_close
                    )
                )
                closeView.setOnClickListener {
                    isShowing = false
                    root.visibility = View.GONE
                    countDownView?.cancel()
                    lastCloseTime = System.currentTimeMillis()
                    dismissListener.onDismiss(true)
                }

                // A task with taskStatus 1 claims its reward. Otherwise the action runs only after
                // countEndTime has passed, with a missing end time counting as passed, so a tap
                // during a countdown does nothing.
                root.setOnClickListener {
                    if (taskPair == null) {
                        return@setOnClickListener
                    }
                    val task = suspensionTask ?: return@setOnClickListener
                    //领取浮标任务奖励
                    if (task.taskStatus == 1) {
                        viewModel.requestSuspensionTaskReward(task)
                    } else if ((suspensionTask?.countEndTime ?: 0L) < System.currentTimeMillis() ){
                        viewModel.attachClick(it, suspensionTask?.btnNdaction ?: "")
                    }
                }

                //倒计时悬浮角标点击提示
                bottomFloatCdvGroup.setOnClickListener {
                    mgr.notifyEvent(R.string.wc_watch_freezing_toast)
                }
            }
            isShowing = true
        }
    }


    private fun inflateBinding(): WelfareBottomFloatLayoutBinding {
        return WelfareBottomFloatLayoutBinding.bind(viewStub.inflate())
    }

    private fun createPendingBackground(): GradientDrawable {
        val theme = WelfareManager.config
        val radiusPx = WelfareManager.dpToPx(13f)
        return DrawableUtils.createRoundRect(viewStub.context, theme.buttonColor, radiusPx)
    }

    private fun createDoneBackground(): GradientDrawable {
        val theme = WelfareManager.config
        val radiusPx = WelfareManager.dpToPx(13f)
        return DrawableUtils.createRoundRect(viewStub.context, theme.buttonEdgeColor, radiusPx)
    }

    fun bindTasks(pair: TaskPair?) {
        taskPair = pair
        bindData()
    }

    private fun bindData() {
        countDownJob?.cancel()
        if (hideIfNoTask(taskPair)) {
            return
        }
        var tmpTask: TaskPair = taskPair ?: return

        val task = selectTask(tmpTask).also { suspensionTask = it } ?: return
        // In this case selectTask shows the secondary. The job reloads page data once the
        // primary's countDown should be over, only if the bar is on screen; countDown 5 waits 6000
        // ms.
        if (tmpTask.primaryTask?.taskStatus != 1 &&
            (tmpTask.primaryTask?.countEndTime ?: 0) > System.currentTimeMillis() &&
            tmpTask.secondaryTask != null
        ) {
            countDownJob = viewModel.getViewModelScope().launch {
                tmpTask.primaryTask?.takeIf {  it.countDown > 0 }?.let {
                    delay((it.countDown + 1) * 1000L)
                    if (binding.root.isShown) {
                        viewModel.loadPageData()
                    }
                }
            }
        }


        binding.bottomFloatTitle.text =
            PriceSpanUtils.buildPriceText(
                binding.root.context,
                task.text,
                WelfareManager.config.dangerColor,
                false,
                false,
                0
            )
        binding.bottomFloatIcon.layoutParams.apply {
            val sizePx: Int
            // The secondary task's icon is drawn at 28 dp and any other at 21 dp.
            if (suspensionTask == tmpTask.secondaryTask) {
                sizePx = WelfareManager.dpToPx(28f)
            } else {
                sizePx = WelfareManager.dpToPx(21f)
            }
            width = sizePx
            height = sizePx
        }

        WelfareManager.loadImageAuto(
            binding.bottomFloatIcon,
            suspensionTask?.icon
        )

        // During a countdown the button is made invisible, keeping its space. The countdown starts
        // from the remaining milliseconds and reloads page data when it ends.
        if ((suspensionTask?.countEndTime ?: 0L) > System.currentTimeMillis()) {
            binding.bottomFloatBtn.isInvisible = true
            binding.bottomFloatCdvGroup.isVisible = true
            countDownView?.start(suspensionTask?.countEndTime?.minus(System.currentTimeMillis())
                ?: 0L, object : CountDownHolder.CountEndCallback {
                override fun onCountEnd() {
                    viewModel.loadPageData()
                }
            })
        } else {
            countDownView?.cancel()
            binding.bottomFloatBtn.isVisible = true
            binding.bottomFloatCdvGroup.isGone = true
        }
        // The lazily built round rects use the config's buttonEdgeColor for done tasks and its
        // buttonColor for others.
        binding.bottomFloatBtn.background =
            if (suspensionTask?.taskStatus == 1) doneBackground else pendingBackground
        binding.bottomFloatBtn.text = suspensionTask?.btnText

    }

    /**
     * Returns true when neither task exists and clears the selected task; callers stop there.
     */
    private fun hideIfNoTask(pair: TaskPair?): Boolean {
        if (pair == null || pair.primaryTask == null && pair.secondaryTask == null) {
            isShowing = false
            this.suspensionTask = null
            // only hide once the stub has been inflated
            if (viewStub?.parent == null) {
                binding.root.visibility = View.GONE
                dismissListener.onDismiss(false)
            }
            return true
        }
        return false
    }


    /**
     * Example: a primary with taskStatus 0 and countEndTime 30 s ahead, plus a secondary, yields
     * the secondary. Without a secondary the same primary is returned anyway. A primary with no
     * end time is picked first.
     */
    private fun selectTask(pair: TaskPair): SuspensionTaskVo? {
        if (pair.primaryTask != null &&
            (pair.primaryTask?.taskStatus == 1 ||
                    (pair.primaryTask?.countEndTime ?: 0).toLong() <= System.currentTimeMillis())
        ) {
            return pair.primaryTask

        }
        return if (pair.secondaryTask != null) {
            pair.secondaryTask
        } else {
            pair.primaryTask
        }
    }

    private fun applyVisibility(animate: Boolean) {
        // Hides the bar whatever the flag and reports onDismiss(false).
        isShowing = false
        binding.root.isVisible = false
        dismissListener.onDismiss(false)
    }

    /**
     * Returns on an empty pair before inflating anything. Otherwise it sets up once, binds the
     * pair, makes the root visible, reports onShow and passes the primary task's btnNdaction to
     * ViewTrackingHub.
     */
    fun show(pair: TaskPair?) {
        if (hideIfNoTask(pair)) {
            //无数据隐藏
            return
        }
        isShowing = true
        setupView()
        bindTasks(pair)
        binding.root.isVisible = true
        dismissListener.onShow()
        ViewTrackingHub.onViewClick(binding.root, pair?.primaryTask?.btnNdaction)
    }

    /**
     * Acts only once the stub is inflated and while the bar is showing.
     */
    fun dismiss(animate: Boolean) {
        if (!isDetached()) {
            return
        }
        if (!isShowing) {
            return
        }
        applyVisibility(animate)
    }

    /**
     * Leaves isShowing and lastCloseTime as they are and cancels only the reload job, not the
     * countdown view.
     */
    fun hide() {
        if (isDetached()) {
            binding.root.isGone = true
        }
        countDownJob?.cancel()
    }

    /**
     * Returns early unless the bar is inflated but hidden, a pair is stored and a close was
     * recorded. elapsedSeconds is whole seconds, so with the default interval of 10, a close 10.9
     * s ago keeps the bar hidden while one 11 s ago shows it, provided no countdown runs. The
     * selected task is checked if set, else selectTask's choice.
     */
    fun checkReshow() {
        if (!isDetached()) {
            return
        }
        if (binding.root.isVisible) {
            return
        }
        val pair = taskPair ?: return
        if (this.lastCloseTime <= 0L) {
            return
        }
        val elapsedSeconds = (System.currentTimeMillis() - lastCloseTime) / 1000

        if (suspensionTask != null) {
            if (elapsedSeconds <= (suspensionTask?.showInterval ?: 10)) {
                return
            }
            if ((suspensionTask?.countEndTime ?: 0L) >= System.currentTimeMillis()) {
                //正在倒计时中不显示
                return
            }
            show(pair)
        } else {
            val task = selectTask(pair)
            if (elapsedSeconds <= (task?.showInterval ?: 10)) {
                return
            }
            if ((task?.countEndTime ?: 0L) >= System.currentTimeMillis()) {
                return
            }
            show(pair)
        }
    }

    /**
     * Makes the next checkReshow judge by selectTask's choice instead of the last drawn task.
     */
    fun resetSelectedTask() {
        isShowing = true
        suspensionTask = null
    }

    fun hasTask(): Boolean {
        return taskPair?.primaryTask != null || taskPair?.secondaryTask != null
    }

    /** The user closed the bar and it has not been shown again since. */
    fun isClosed(): Boolean = !isShowing && lastCloseTime > 0L

    /** Keeps the tasks for a later reshow and hides the bar. */
    fun collapse(pair: TaskPair?) {
        taskPair = pair
        hide()
    }

    /** Once the list stops scrolling, a bar the user closed may come back (see checkReshow). */
    fun setScrollIdle(idle: Boolean) {
        if (idle) {
            checkReshow()
        }
    }

    /**
     * A ViewStub leaves its parent when inflated, so true means the bar's layout exists.
     */
    fun isDetached(): Boolean {
        return viewStub.parent == null
    }
}
