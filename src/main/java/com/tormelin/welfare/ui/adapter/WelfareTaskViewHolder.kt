/*
 * Binds one welfare task row: title, highlighted subtitle, rewards, corner mark, side panels for
 * books, games and daily reading, an optional header countdown, and an action button whose look
 * follows the task status and style. bindData drives the whole row and ends in updateActionButton.
 * That method may start the holder's CountDownWorker either as a countdown that writes hh:mm:ss
 * into the button or as a ticker that sweeps a clip fill across it. Worker listeners hold the
 * holder only weakly and call back into it. The state set by dispatchState picks which side panel
 * to refresh, and clicks and game-panel events go to the WelfareCallback with the bound item's
 * task.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormelin.welfare2.TaskEventListener
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.analytics.ViewTrackingHub
import com.tormelin.commonlib.CountDownWorker
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.frame.ThreadHelper
import com.tormelin.welfare.R
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.databinding.WelfareItemTaskBinding
import com.tormelin.welfare.ui.BookTaskPanelHolder
import com.tormelin.welfare.ui.TaskPlayGameViewStubHolder
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import com.tormelin.welfare.ui.view.holder.CountDownHolder
import app.welfare.WelfareManager
import java.lang.ref.WeakReference

class WelfareTaskViewHolder(context: Context, viewCallBack: WelfareCallback) :
    WelfareHolder(context, R.layout.welfare_item_task), View.OnClickListener, TaskEventListener {

    /**
     * Created on first need and then reused across binds; countDownClip is the swept fill inside
     * countDownLayer, whose bottom layer is the grey base.
     */
    private var countDownClip: ClipDrawable? = null
    private var countDownLayer: LayerDrawable? = null
    /**
     * Same pairing for progress-style tasks: progressClip's level shows progress over the grey
     * base in progressLayer.
     */
    private var progressClip: ClipDrawable? = null
    private var progressLayer: LayerDrawable? = null

    var binding: WelfareItemTaskBinding

    val callback: WelfareCallback

    /**
     * Drives the separate header countdown view, shown only for style-3 tasks with time left.
     */
    private var countDownHolder: CountDownHolder? = null

    private val rewardAdapter: WelfareTaskRewardAdapter

    private val dailyReadHolder: DailyReadTaskProgressViewStubHolder

    private val bookHolder: BookTaskPanelHolder

    private val gameHolder: TaskPlayGameViewStubHolder

    /**
     * A single worker per holder, used for both the button countdown and the claimable sweep;
     * bindData cancels it before each new item.
     */
    private val countDownWorker: CountDownWorker

    /**
     * Only written by dispatchState and setState; dispatchState also refreshes a panel for some
     * values.
     */
    private var state = 0

    /**
     * Loaded lazily so rows that never show the box icon never load it.
     */
    private val scaleAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(itemView.context, R.anim.animate_scale)
    }

    fun currentState(): Int {
        return state
    }

    /**
     * Stores the state, then refreshes the book panel for 11, the daily-read panel for 12 and the
     * game panel for 14; any other value is only stored.
     */
    fun dispatchState(state: Int) {
        this.state = state
        when (state) {
            11 -> {
                bookHolder.refresh()
            }

            12 -> {
                dailyReadHolder.refresh()
            }

            14 -> {
                gameHolder.refresh()
            }
        }
    }

    /**
     * The action button gets the attach listener so a scale animation stored in its tag restarts
     * after the row is recycled back onto the screen.
     */
    init {
        binding = WelfareItemTaskBinding.bind(itemView)
        callback = viewCallBack
        rewardAdapter = WelfareTaskRewardAdapter(context)
        dailyReadHolder = DailyReadTaskProgressViewStubHolder(binding.dailyTaskPanel, viewCallBack)
        bookHolder = BookTaskPanelHolder(binding.bookTaskPanel, viewCallBack)
        gameHolder = TaskPlayGameViewStubHolder(binding.gameTaskPanel, this)
        binding.reward.adapter = rewardAdapter
        binding.reward.addItemDecoration(SimpleHGapItemDecorator(0, WelfareManager.dpToPx(8f), 0))
        binding.action.setOnClickListener(this)
        countDownWorker = CountDownWorker()
        binding.action.addOnAttachStateChangeListener(AttachStateListener())
        // Styles the header countdown: 15dp white cells with 2dp corners, grey 10sp digits and
        // dividers, and 2dp divider margins.
        countDownHolder = CountDownHolder(binding.countDown).apply {
            val defSize = WelfareManager.dpToPx(15f)
            val radius = WelfareManager.dpToPx(2f)
            val bg = DrawableUtils.createRoundDrawable(context, Color.WHITE, radius)
            setBackground2(bg)
            setItemSize(defSize, defSize)
            val textColor = Color.parseColor("#999999")
            setTimeColor(textColor)
            setTimeTextSize(WelfareManager.spToPx(10f))
            setDividerTextSize(WelfareManager.spToPx(10f))
            setDividerColor(textColor)
            val margin = WelfareManager.dpToPx(2f)
            setDividerMargins(margin, margin)
        }
    }

    fun setState(state: Int) {
        this.state = state
    }

    /** Shows the time left and ends the countdown on the holder, if it still exists. */
    private class OnCountDownFinish(private val ref: WeakReference<WelfareTaskViewHolder>) :
        CountDownWorker.CountDownListener {
        /**
         * Runs while the button countdown is going; the holder may already be gone, so the weak
         * reference is checked on each call.
         */
        override fun onTick(millisUntilFinished: Long) {
            ref.get()?.setCountDownText(millisUntilFinished)
        }

        /**
         * Ends the countdown with notify on, so the callback hears about the claim.
         */
        override fun onFinish() {
            ref.get()?.onCountDownFinished()
        }
    }

    /** Sweeps the fill of a claimable button once every two seconds of server time. */
    private class OnCountDownTick(private val ref: WeakReference<WelfareTaskViewHolder>, private val startTime: Long) :
        CountDownWorker.CountDownListener {
        /**
         * Repeats every 2000 ms: the value minus startTime, taken mod 2000, is scaled to the
         * 0..10000 clip level. With 3500 ms past startTime, passed is 1500 and the level is 7500,
         * so three quarters of the button is filled.
         */
        override fun onTick(millisUntilFinished: Long) {
            val passed = (millisUntilFinished - startTime) % 2000L
            ref.get()?.countDownClip?.level = (passed * 10000L / 2000L).toInt()
        }

        override fun onFinish() {
        }
    }

    /**
     * Reached only from OnCountDownFinish.
     */
    private fun onCountDownFinished() {
        finishCountDown(true)
    }

    /**
     * Clears the task's countdown and redraws the button from the task as it now stands; the claim
     * callback fires only when notify is true.
     */
    private fun finishCountDown(notify: Boolean) {
        val data = getData()
        data?.task?.let {
            it.clearCountDown()
            updateActionButton(getData())
            if (notify) callback.onTaskClaim(getData()?.task)
        }
    }

    /**
     * 更新按钮显示状态
     */
    private fun updateActionButton(listItem: WelfareListItem?) {
        // Nothing is drawn for rows without a task, such as title or banner items.
        if (null == listItem || null == listItem.task) {
            return
        }
        if (binding.action == null) {
            return
        }

        val vo = listItem.task ?: return
        // Clears any earlier animation, foreground and background first, because the holder is
        // reused and each branch below sets only what it needs.
        binding.action.clearAnimation()
        // Listeners get a weak reference so the worker does not keep a recycled holder alive.
        val reference = WeakReference(this@WelfareTaskViewHolder)
        // Styles 6 and 7 take the countdown branch, style 4 the progress branch and style 5 adds
        // an arrow to the text.
        val isCountDownStyle = vo.taskStyleType == 6 || vo.taskStyleType == 7
        val isProgressStyle = vo.taskStyleType == 4
        val isActionStyle = vo.taskStyleType == 5

        binding.action.let {
            it.foreground = null
            it.background = null
        }


        var buttonText: CharSequence? = vo.btnText ?: ""
        // a count down or progress timer is driving the button
        var isTicking = false
        // the task countdown itself is still running
        var isCountingDown = false

        val frontColor: Int
        when (vo.taskStatus) {
            1 -> {//领取中
                binding.action.setBackgroundResource(R.drawable.bg_ff943b_16)
                frontColor = Color.WHITE
            }

            0 -> {//未达标
                if (isActionStyle) {
                    buttonText = PriceSpanUtils.appendDrawable(
                        buttonText,
                        AppCompatResources.getDrawable(binding.action.context, R.drawable.btn_more_arrow)
                    )
                }

                if (isCountDownStyle) {//倒计时
                    binding.action.setBackgroundResource(R.drawable.bg_f2f2f2_16)
                    // A task with countDown above 0 shows grey text and counts down to
                    // countDownEndTime, measured against the device clock.
                    if (vo.countDown > 0) {
                        frontColor = Color.parseColor("#aaaaaa")
                        countDownWorker.startCountDown(
                            itemView,
                            vo.countDownEndTime - System.currentTimeMillis(),
                            OnCountDownFinish(reference)
                        )
                        isTicking = true
                        isCountingDown = true
                    } else {//可领取状态
                        // With no countdown left, the button sweeps its fill only when a positive
                        // server time is known; otherwise it gets a plain button-colour
                        // background.
                        val curServerTime = WelfareManager.getServerTime()
                        if (curServerTime > 0) {
                            if (null == countDownClip) {
                                countDownClip = ClipDrawable(
                                    DrawableUtils.tintDrawable(
                                        WelfareManager.getConfig().buttonColor,
                                        AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_fb5a9c_16)
                                    ), Gravity.LEFT, ClipDrawable.HORIZONTAL
                                )
                            }
                            if (null == countDownLayer) {
                                countDownLayer = LayerDrawable(
                                    arrayOf(
                                        AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_e1e1e1_16),
                                        countDownClip
                                    )
                                )
                            }
                            binding.action.background = countDownLayer
                            // Ticks every 50 starting from server time; OnCountDownTick turns each
                            // tick into a clip level.
                            countDownWorker.startTicking(
                                itemView,
                                curServerTime,
                                50,
                                OnCountDownTick(reference, curServerTime)
                            )
                            isTicking = true
                        } else {
                            binding.action.background =
                                DrawableUtils.tintDrawable(
                                    WelfareManager.getConfig().buttonColor,
                                    AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_fb5a9c_16)
                                )
                        }
                        frontColor = Color.WHITE

                    }
                } else {
                    if (isProgressStyle) {//任务进度
                        // Progress of 0 or a condition of 1 or less shows the plain grey base, so
                        // the level division below never runs with a condition of 0.
                        if (vo.taskProgress == 0 || vo.taskConditionValue <= 1) {//没有数据
                            binding.action.background =
                                AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_e1e1e1_16)
                        } else {
                            // A task at exactly its condition value gets a full orange background
                            // instead of a clip.
                            if (vo.taskProgress == vo.taskConditionValue) {//已达标
                                binding.action.background =
                                    AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_ff943b_16)
                            } else {//未达标
                                if (null == progressClip) {
                                    progressClip = ClipDrawable(
                                        AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_ff943b_16),
                                        Gravity.LEFT,
                                        ClipDrawable.HORIZONTAL
                                    )
                                }
                                if (null == progressLayer) {
                                    progressLayer = LayerDrawable(
                                        arrayOf(
                                            AppCompatResources.getDrawable(
                                                binding.action.context,
                                                R.drawable.bg_e1e1e1_16
                                            ),
                                            progressClip
                                        )
                                    )
                                }
                                // Scales progress to the 0..10000 clip range: progress 3 of 10
                                // gives 3000, so the left 30% is orange.
                                progressClip?.level = vo.taskProgress * 10000 / vo.taskConditionValue
                                binding.action.background = progressLayer
                            }
                        }
                        frontColor = Color.WHITE
                    } else {
                        binding.action.background =
                            DrawableUtils.tintDrawable(
                                WelfareManager.getConfig().buttonColor,
                                AppCompatResources.getDrawable(binding.action.context, R.drawable.bg_fb5a9c_16)
                            )
                        frontColor = Color.WHITE
                    }

                }

            }

            else -> {//领取成功
                // Every status other than 0 and 1 lands here with a grey look.
                binding.action.setBackgroundResource(R.drawable.bg_f2f2f2_16)
                frontColor = Color.parseColor("#aaaaaa")
            }
        }

        // The box icon shows only for a countdown-style task with status 0 whose countdown is not
        // running, that is, the claimable case.
        val hideBoxIcon =
            !isCountDownStyle ||
                    vo.taskStatus != 0 ||
                    isCountingDown
        binding.actionIcon.visibility = if (hideBoxIcon) View.GONE else View.VISIBLE
        // The tag is cleared first so a later reattach never restarts an animation from an earlier
        // bind.
        binding.action.setTag(R.id.style_click_wrap_animation, null)
        // The pulse runs only when no worker drives the button; the tag keeps it for
        // AttachStateListener.
        if (!hideBoxIcon && !isTicking && ThreadHelper.isSdkAbove28()) {
            binding.action.setTag(R.id.style_click_wrap_animation, scaleAnimation)
            binding.action.startAnimation(scaleAnimation)
        }


        binding.actionText.setTextColor(frontColor)
        binding.actionText.text = buttonText
    }

    private class AttachStateListener : View.OnAttachStateChangeListener {
        /**
         * Views that are recycled and reattached lose their running animation, so the stored one
         * is started again.
         */
        override fun onViewAttachedToWindow(v: View) {
            // restart the scale animation stored on the view
            if (ThreadHelper.isSdkAbove28()) {
                (v.getTag(R.id.style_click_wrap_animation) as? Animation)?.let {
                    v.clearAnimation()
                    v.startAnimation(it)
                }
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * Called on each countdown tick; the text goes into actionText while the null check is on the
     * action view.
     */
    private fun setCountDownText(millis: Long) {
        val textView = binding.action
        textView ?: return

        // Total hours are capped at 99 to fit two digits: 3,725,000 ms gives 1 h, 2 min, 5 s,
        // shown as 01:02:05, and 400,000,000 ms gives 111 h, shown as 99.
        val hh = ((millis / 1000) / 60 / 60).toInt()
        val hours = hh.coerceAtMost(99)
        val mm = ((millis / 1000) / 60 % 60).toInt()
        val s = ((millis / 1000) % 60).toInt()

        binding.actionText.text = String.format("%02d:%02d:%02d", hours, mm, s)
    }


    override fun bindData(listItem: WelfareListItem?, position: Int) {
        super.bindData(listItem, position)

        // A null item or id counts as -1; ids come from WelfareListItem, where the task
        // constructor sets the task's hashCode.
        val currentHash = listItem?.id ?: -1

        // When isSameItem accepts the id, the rest is skipped, so the running countdown and button
        // state are left untouched.
        if (isSameItem(currentHash)) {
            return
        }

        // Stops the previous item's countdown or sweep before this item's button can start its
        // own.
        countDownWorker.cancel()

        listItem ?: return
        val data = listItem.task ?: return
        val view = itemView
        // Style 3 rows get the meal background and image; other rows get a plain white card and no
        // image.
        val isHighIcon = data.taskStyleType == 3
        binding.bg.setBackgroundResource(
            if (isHighIcon) R.drawable.bg_task_meal_full
            else R.drawable.bg_ffffff_8
        )

        binding.bg.setImageResource(
            if (isHighIcon) R.drawable.bg_task_meal
            else 0
        )

        binding.title.text = data.title
        var displaySpanText =
            binding.subTitle.context.run {
                PriceSpanUtils.buildSpan(
                    this,
                    data.subhead,
                    WelfareManager.getConfig().highlightColor,
                    false,
                    false,
                    WelfareManager.spToPx(12f)
                )
            }
        // For style 6 a gift icon, 10dp square and shifted 1dp down, is inserted at the start of
        // the first subhead match.
        if (data.taskStyleType == 6) {
            PriceSpanUtils.findMatcher(data.subhead)?.let { matcher ->
                if (matcher.find()) {
                    val start = matcher.start()
                    matcher.end()
                    view.resources.getDrawable(R.drawable.welfare_user_gift_icon).apply {
                        setBounds(
                            0,
                            WelfareManager.dpToPx(1f),
                            WelfareManager.dpToPx(10f),
                            WelfareManager.dpToPx(10f) + WelfareManager.dpToPx(1f)
                        )
                        PriceSpanUtils.insertImageSpan(
                            displaySpanText,
                            start,
                            this,
                            false,
                            false,
                            true
                        ).run {
                            displaySpanText = this
                        }
                    }
                }
            }
        }
        binding.subTitle.text = displaySpanText


        // Status 2 greys the title, shows the done icon and hides rewards, the corner mark and all
        // side panels below.
        val isFinished = data.taskStatus == 2
        if (isFinished) {
            binding.actTop.visibility
            binding.iconDone.visibility = View.VISIBLE
            binding.title.setTextColor(Color.parseColor("#666666"))
        } else {
            binding.actTop.visibility
            binding.iconDone.visibility = View.GONE
            binding.title.setTextColor(Color.parseColor("#191919"))
        }


        (isFinished || data.rewards.isNullOrEmpty()).let {
            // The reward list is hidden when the task is finished or has no rewards, and its
            // adapter is only fed when it is shown.
            val showReward = !it
            binding.reward.visibility = if (it) View.GONE else View.VISIBLE
            if (showReward) {
                rewardAdapter.setItems(data.rewards)
            }

        }



        (data.cornerMark?.isNotEmpty() == true && !isFinished)
            .run {
                // The corner icon is loaded only when a mark is given and the task is unfinished,
                // which makes the non-null assertion hold.
                binding.iconTask.visibility = if (this) View.VISIBLE else View.GONE
                if (this) {
                    WelfareManager.loadImage(binding.iconTask, 0, data.cornerMark!!)
                }
            }

        // Finished tasks pass null to every panel; the info container stays visible while at least
        // one panel reports it is showing.
        bookHolder.bind(if (isFinished) null else data.books)
        gameHolder.bind(if (isFinished) null else data.gameTasks)
        dailyReadHolder.bind(if (isFinished) null else data)
        binding.panelTaskInfo.visibility =
            if (bookHolder.isShowing() || gameHolder.isShowing() || dailyReadHolder.isShowing())
                View.VISIBLE
            else
                View.GONE

        // The header countdown needs style 3, a positive countDown and an end time still in the
        // future on the device clock.
        val showCountDown =
            data.taskStyleType == 3 && data.countDown > 0 && System.currentTimeMillis() < data.countDownEndTime

        // Cancelled on every bind so a countdown from an earlier item cannot finish on this row.
        countDownHolder?.cancel()
        binding.countDown.root.visibility =
            if (showCountDown) View.VISIBLE else View.GONE

        val layoutParams = binding.subTitle.layoutParams as? ConstraintLayout.LayoutParams
        if (layoutParams != null) {
            // With the countdown showing, the subtitle wraps up to 160dp and drops its right
            // constraint so the countdown has room; otherwise it fills the width up to the item
            // view's right edge.
            if (showCountDown) {
                with(layoutParams) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    rightToRight = ConstraintLayout.LayoutParams.UNSET
                }
                binding.subTitle.maxWidth = WelfareManager.dpToPx(160f)
            } else {
                with(layoutParams) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    rightToRight = view.id
                }
                binding.subTitle.maxWidth = 0
            }
        }

        if (showCountDown) {
            // When the header countdown ends, the callback gets the task bound at this point, not
            // whatever the holder shows later.
            countDownHolder?.start(
                data.countDownEndTime - System.currentTimeMillis(),
                object : CountDownHolder.OnFinishListener {
                    override fun onFinish() {
                        callback.onTaskClaim(listItem.task)
                    }
                })
        }


        // Runs last, after the worker was cancelled above, so the button can start a fresh
        // countdown or sweep.
        updateActionButton(listItem)
    }


    /**
     * Always the data currently bound, so handlers act on the row's present task.
     */
    private val item: WelfareListItem?
        get() = getData()

    /**
     * Called from the game panel, which was given this holder as its listener.
     */
    override fun onGameTaskClick(v: View, gameTaskInfoVo: GameTaskInfoVo) {
        callback.onGameTaskClick(v, item?.task, gameTaskInfoVo)
    }

    /**
     * Reports a click on the row root with the task's btnNdaction; nothing is sent when no task is
     * bound.
     */
    override fun onTracked() {
        val currentBinding = binding
        item?.task?.let { data ->
            ViewTrackingHub.onViewClick(
                currentBinding.root,
                data.btnNdaction
            )
        }
    }

    /**
     * Only the action button is registered, and a click does nothing when no task is bound.
     */
    override fun onClick(view: View?) {
        (item?.task)?.let { data ->
            if (view?.id == R.id.action) {
                callback.onTaskAction(view, data)
            }

        }
    }
}
