/*
 * Shows the result of a task step as a reward popup with a row per reward, a title, an optional
 * tip and an OK button. bindViews styles the close and OK buttons, wires both clicks, then calls
 * bindResult, which fills the reward rows through RewardListHelper and picks the OK button text
 * from adsType and isShowWatchIcon. The OK button is enabled only when the popup has an adHref,
 * and its animation runs only while it is enabled. On click, adsType 1 hands a task action to the
 * fragment stub, an empty link dismisses, and any other link goes to the view model. bindResult
 * reads layoutBinding, so it only works after bindViews has bound the view.
 */
package com.tormelin.welfare.ui.dialog

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import com.tormelin.analytics.AnalyticsSource
import com.tormelin.analytics.ViewTrackingHub
import com.tormelin.commonlib.common.ColorUtils
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.taghandler.ImageTagSpan
import com.tormelin.commonlib.view.PriceSpanUtils
import com.tormelin.frame.ThreadHelper
import com.tormelin.welfare.R
import com.tormelin.welfare.data.TaskResultWrapper
import com.tormelin.welfare.databinding.WelfareMakeUpPopLayoutBinding
import com.tormelin.welfare.databinding.WelfareSignDialogMakeUpRewardListItemBinding
import com.tormelin.welfare.ui.WelfareFragmentStub
import com.tormelin.welfare.viewmodel.WelfareViewModel
import task.TaskActionFactory
import app.welfare.WelfareManager

/**
 * The no-argument constructor leaves taskResult, viewModel and fragmentStub null, and bindResult
 * then dismisses on the null result.
 */
internal class TaskStepResultDialog : BaseDialogFragment {

    private lateinit var layoutBinding: WelfareMakeUpPopLayoutBinding
    private val rewardListHelper = RewardListHelper()
    /**
     * Passed to inflateItems with the reward count; bindRewardItems then reads rewards by each
     * binding's position in this list.
     */
    private val rewardItemBindings = ArrayList<WelfareSignDialogMakeUpRewardListItemBinding>()
    private val buttonAnimator = ButtonAnimator()

    var taskResult: TaskResultWrapper? = null
    var viewModel: WelfareViewModel? = null
    var fragmentStub: WelfareFragmentStub? = null

    constructor()

    constructor(
        data: TaskResultWrapper,
        viewModel: WelfareViewModel,
        welfareFragmentStub: WelfareFragmentStub
    ) : this() {
        this.taskResult = data
        this.viewModel = viewModel
        this.fragmentStub = welfareFragmentStub
    }

    /**
     * Fills each inflated row from the reward at the same index, so it expects no more bindings
     * than rewards. A null reward list skips every row and leaves its old content.
     */
    private fun bindRewardItems() {
        rewardItemBindings.forEachIndexed { index, itemBinding ->
            val rewards = taskResult?.data?.rewardPopup?.rewards ?: return@forEachIndexed
            rewards[index].also { vo ->
                WelfareManager.loadImageAuto(itemBinding.icon, vo.img)
                itemBinding.nameTv.text = vo.rewardText
            }
        }
    }

    /**
     * For adsType 1 this sends an exposure event with isExposure true. Otherwise it sends a
     * view-click event carrying adHref.
     */
    private fun trackOkButtonExposure() {
        if (taskResult?.data?.rewardPopup?.adsType == 1) {
            trackExposure(true)
            return
        }

        ViewTrackingHub.onViewClick(
            layoutBinding.root,
            taskResult?.data?.rewardPopup?.adHref
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.welfare_make_up_pop_layout
    }

    override fun bindViews(view: View?) {
        // A null view returns before layoutBinding is set, so a later bindResult would touch an
        // uninitialized binding.
        if (view == null) {
            return
        }

        layoutBinding = WelfareMakeUpPopLayoutBinding.bind(view).also {
            it.close.setImageDrawable(
                DrawableUtils.getTintedDrawable(
                    activity,
                    Color.parseColor("#CCCCCC"),
                    R.drawable.welfare_sign_dialog_close
                )
            )

            setWidthRatio(279f / 324)

            setAnimateFromBottom(false)
            it.root.setBackgroundResource(R.drawable.bg_ffffff_18)
            it.okBtn.apply {
                val shadowBackground = DrawableUtils.createRoundRectDrawable(
                    this.context,
                    WelfareManager.getConfig().getThemeColor(),
                    WelfareManager.dpToPx(22f)
                )
                // Background and text colour both switch on the enabled state, which bindResult
                // sets from adHref.
                background = DrawableUtils.createEnabledSelector(
                    DrawableUtils.createRoundRectDrawable(
                        this@apply.context,
                        Color.parseColor("#f2f2f2"),
                        WelfareManager.dpToPx(22f)
                    ),
                    shadowBackground
                )
                setTextColor(
                    ColorUtils.createEnabledColorList(
                        Color.parseColor("#aaaaaa"),
                        Color.WHITE
                    )
                )
            }
            it.close.setOnClickListener { view ->
                onCloseClick(view)
            }
            it.okBtn.setOnClickListener { view ->
                onOkClick(view)
            }
        }
        // Runs last because bindResult reads layoutBinding, which is assigned just above.
        bindResult(taskResult)
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onOkClick(view: View) {
        // Clicks that WelfareManager.canProceed rejects for this view id are ignored.
        if (!WelfareManager.canProceed(view.id, 1000)) {
            return
        }

        val rule = taskResult?.data?.rewardPopup

        // adsType 1 skips the link check: the fragment stub gets the action built from the whole
        // result, and a click exposure is sent with isExposure false.
        if (null != rule && 1 == rule.adsType) {
            fragmentStub?.onLinkClick(view, TaskActionFactory.create(taskResult))
            trackExposure(false)
            return
        }

        val url = taskResult?.data?.rewardPopup?.adHref
        // Without a link there is nothing to open, so the click just closes the dialog.
        if (url.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        viewModel?.attachTaskClick(
            view,
            url,
            taskResult?.taskId!!,
            taskResult?.taskType!!,
            taskResult?.data?.dataType!!,
            taskResult?.data?.gameId,
        )
    }

    /**
     * isExposure is true when called from the resume tracking and false when called from an OK
     * click.
     */
    private fun trackExposure(isExposure: Boolean) {
        ViewTrackingHub.onViewExposure(
            layoutBinding.root,
            AnalyticsSource.RewardPopup.ELEMENT_ID,
            taskResult?.data?.rewardPopup?.sensorsData,
            isExposure,
            null
        )
    }

    /**
     * A null result closes the dialog. Otherwise the field is replaced before the rows are bound,
     * because bindRewardItems reads taskResult rather than this argument.
     */
    fun bindResult(result: TaskResultWrapper?) {
        if (null == result) {
            dismissAllowingStateLoss()
            return
        }

        taskResult = result
        val rule = result.data.rewardPopup

        val list = rule?.rewards
        // A missing popup or reward list counts as zero rewards.
        val size = list?.size ?: 0
        rewardListHelper.inflateItems(
            size,
            rewardItemBindings,
            layoutInflater,
            layoutBinding.rewardListGroup,
            layoutBinding.rewardListFlow
        )
        bindRewardItems()


        rule?.also {
            layoutBinding.titleTv.text = it.title

            val subTitleTv = layoutBinding.subTitleTv
            subTitleTv.visibility = View.GONE

            layoutBinding.makeUpTipTv.text = it.tipText
            // The tip is hidden when empty or for adsType 1, because that case moves tipText into
            // the button.
            layoutBinding.makeUpTipTv.visibility =
                if (it.tipText.isNullOrEmpty() || it.adsType == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            if (it.adsType == 1) { //adsType 为 1 的任务展示不同文案 icon
                layoutBinding.okBtn.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    WelfareManager.spToPx(14f).toFloat()
                )
                // The span from 0 to 10 covers exactly the ten characters of "<left_img>", so the
                // icon replaces the tag and the space before btnText stays.
                var spannable: SpannableString = SpannableString("<left_img> " + rule.btnText)

                var drawable: Drawable? =
                    layoutBinding.root.context.getDrawable(R.drawable.welfare_browse_third_page_btn_icon_dialog)
                // The icon is drawn as a 13 dp square and nudged by half a dp.
                drawable?.setBounds(
                    0,
                    0,
                    WelfareManager.dpToPx(13f),
                    WelfareManager.dpToPx(13f)
                )
                var ic: ImageTagSpan = ImageTagSpan(drawable)
                ic.setVerticalOffset(WelfareManager.dpToPx(0.5f))

                spannable.setSpan(ic, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val spanned = SpannableStringBuilder()
                spanned.append(spannable)

                // When a tip is present it goes on a second line inside the button, in a smaller,
                // recoloured font built by PriceSpanUtils.
                if (!it.tipText.isNullOrEmpty()) {
                    spanned.append("\n")

                    var config = PriceSpanUtils.PriceSpanConfig().apply {
                        this.fontColor = Color.parseColor("#ccffffff")
                        this.fontScale = 0.75f
                    }

                    spanned.append(
                        PriceSpanUtils.createSpannable(
                            rule.tipText,
                            null,
                            config,
                            -1
                        )
                    )
                }

                layoutBinding.okBtn.text = spanned
            } else {
                if (result.isShowWatchIcon) { //广告任务带icon 的按钮展示
                    // With an empty btnText the button keeps whatever text it had before.
                    if (!it.btnText.isNullOrEmpty()) {
                        val drawable = DrawableUtils.tintDrawable(
                            -1,
                            activity?.getDrawable(R.drawable.welfare_watch_ad_btn_icon)
                        )
                        val dp1 = WelfareManager.dpToPx(1f)
                        drawable?.setBounds(
                            0,
                            0,
                            WelfareManager.dpToPx(19f),
                            WelfareManager.dpToPx(14f)
                        )
                        // The same ten-character tag trick as the adsType 1 branch, here with a 19
                        // by 14 dp tinted icon.
                        layoutBinding.okBtn.text = SpannableString("<left_img> " + it.btnText).also { spannable ->
                            spannable.setSpan(
                                ImageTagSpan(drawable),
                                0,
                                10,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                } else {
                    //普通按钮
                    layoutBinding.okBtn.text = it.btnText
                }
            }
            // Every popup, including adsType 1, needs a non-empty adHref to enable OK.
            layoutBinding.okBtn.isEnabled = !it.adHref.isNullOrEmpty()
        }
        // When rule is null, the button keeps its earlier enabled state, and the animator follows
        // that state.
        if (layoutBinding.okBtn.isEnabled) {
            buttonAnimator.start(layoutBinding.okBtn)
        } else {
            buttonAnimator.stop()
        }
    }

    override fun onDestroyView() {
        // The animator is stopped before the view goes away so it does not keep driving a
        // destroyed button.
        buttonAnimator.stop()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The tracking call is posted to the main thread rather than made inline in onResume.
        ThreadHelper.postToMain {
            trackOkButtonExposure()
        }
    }
}
