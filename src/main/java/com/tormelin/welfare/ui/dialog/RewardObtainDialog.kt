/*
 * Dialog that shows a sign-in reward with its list of reward items and one action button. The
 * data, view model, count and source come in through the constructor; bindViews sizes the window,
 * styles the views, builds one list item per reward and then calls bindMakeUpData, which can also
 * be called later to show new data. The button either asks the view model for reward data or
 * passes on the button link, depending on the data's status.
 */
package com.tormelin.welfare.ui.dialog

import android.graphics.Color
import android.view.View
import com.tormelin.analytics.ViewTrackingHub
import com.tormelin.commonlib.common.ColorUtils
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.frame.ThreadHelper
import com.tormelin.welfare.R
import com.tormelin.welfare.data.WelfareSignGetRewardDataVo
import com.tormelin.welfare.databinding.WelfareMakeUpPopLayoutBinding
import com.tormelin.welfare.databinding.WelfareSignDialogMakeUpRewardListItemBinding
import com.tormelin.welfare.viewmodel.WelfareViewModel
import app.welfare.WelfareManager

class RewardObtainDialog : BaseDialogFragment {

    /**
     * Passed to requestRewardData when the button is pressed on status 0 data.
     */
    private var makeUpCount = 1

    /** 1 for a make-up reward, 2 for the full-sign reward (the makeUpCount it was built with). */
    val isMakeUpData: Int
        get() = makeUpCount

    private val rewardAdapter: RewardListHelper = RewardListHelper()

    /**
     * Passed to rewardAdapter.inflateItems before fillRewardItems reads it; item binding i shows
     * rewardList[i].
     */
    private val rewardItemBindings: ArrayList<WelfareSignDialogMakeUpRewardListItemBinding> = ArrayList()

    private var makeUpData: WelfareSignGetRewardDataVo? = null

    private var viewModel: WelfareViewModel? = null

    private var source: String? = null

    private lateinit var layoutBind: WelfareMakeUpPopLayoutBinding

    /**
     * Used when the fragment is recreated; the fields then stay null, and bindViews dismisses the
     * dialog.
     */
    constructor()

    constructor(
        makeUpData: WelfareSignGetRewardDataVo,
        viewModel: WelfareViewModel,
        makeUpCount: Int,
        source: String? = null,
    ) {
        this.makeUpData = makeUpData
        this.viewModel = viewModel
        this.makeUpCount = makeUpCount
        this.source = source
    }

    override fun getLayoutId(): Int {
        return R.layout.welfare_make_up_pop_layout
    }

    override fun bindViews(rootView: View?) {
        // Without a root view or data nothing can be shown, so the dialog closes.
        rootView ?: let {
            dismissAllowingStateLoss()
            return
        }
        makeUpData ?: let {
            dismissAllowingStateLoss()
            return
        }
        layoutBind = WelfareMakeUpPopLayoutBinding.bind(rootView)

        //view init
        layoutBind.run {
            close.setImageDrawable(DrawableUtils.getTintedDrawable(activity, Color.parseColor("#CCCCCC"), R.drawable.welfare_sign_dialog_close))
            // Set here, before onStart reads them, so the window takes about 86% of the screen
            // width and keeps its own gravity and animation.
            setWidthRatio(0.8611111f)
            setAnimateFromBottom(false)
            root.setBackgroundResource(R.drawable.bg_ffffff_18)
            okBtn.run {
                this.background = DrawableUtils.getStateDrawable(
                    DrawableUtils.getRoundDrawable(this.context, Color.parseColor("#f2f2f2"), WelfareManager.dpToPx(22f)),
                    DrawableUtils.getRoundDrawable(this.context, WelfareManager.getConfig().getMainColor(), WelfareManager.dpToPx(22f))
                )
                setTextColor(ColorUtils.getStateColorList(Color.parseColor("#aaaaaa"), Color.WHITE))
            }
        }

        //event
        layoutBind.run {
            close.setOnClickListener {
                onCloseClick()
            }
        }

        // One item is requested per reward entry; a null list asks for none.
        rewardAdapter.inflateItems(
            makeUpData?.rewardList?.size ?: 0, rewardItemBindings, layoutInflater,
            layoutBind.rewardListGroup, layoutBind.rewardListFlow
        )
        // fill
        fillRewardItems()

        layoutBind.okBtn.setOnClickListener {
            onOkClick(it)
        }
        // data
        bindMakeUpData(makeUpData)
    }

    private fun fillRewardItems() {
        // A null reward entry is skipped, and the later items are still filled.
        rewardItemBindings.forEachIndexed { index, binding ->
            makeUpData?.rewardList?.get(index).let {
                // The call above uses plain let, so it runs for null too; an index past the list
                // throws, which the base onViewCreated turns into a dismissal.
                it ?: return@forEachIndexed
                WelfareManager.loadImageAuto(binding.icon, it.img)
                binding.nameTv.setText(it.title)
            }
        }
    }

    private fun onCloseClick() {
        dismissAllowingStateLoss()
    }

    private fun onOkClick(view: View) {
        // Clicks refused by WelfareManager.canProceed for this view id are ignored.
        if (!WelfareManager.canProceed(view.id, 1000)) {
            return
        }
        makeUpData ?: return
        setViewSelected(view, false)
        // Status 0 asks the view model for reward data with makeUpCount; any other status hands
        // the button link to the view model.
        if (makeUpData!!.stauts == 0) {
            //补签
            viewModel?.requestRewardData(makeUpCount)
        } else {
            viewModel?.attachMakeUpClick(view, makeUpData!!.btnLink)
        }
    }

    /**
     * Reads layoutBind, so it must not run before bindViews; a null argument keeps the current
     * data and views.
     */
    fun bindMakeUpData(makeUpData: WelfareSignGetRewardDataVo?) {
        makeUpData ?: return
        this.makeUpData = makeUpData
        layoutBind.run {
            // The subtitle is hidden when it is null or empty.
            subTitleTv.visibility =
                if (makeUpData.subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            titleTv.text = makeUpData.title
            subTitleTv.text = makeUpData.subTitle
            makeUpTipTv.text = makeUpData.remark
            // Price titles go through WelfareManager.getDecoratedText with the item id; other
            // titles are shown as given.
            if (makeUpData.btnTitleIsPrice) {
                val btnTitle = WelfareManager.getDecoratedText(
                    makeUpData.btnTitle, makeUpData.itemId, 0
                )
                okBtn.text = btnTitle
            } else {
                okBtn.text = makeUpData.btnTitle
            }
            okBtn.isEnabled = makeUpData.btnEnable
            // The tracking call is handed to ThreadHelper.postOnView with the root view instead of
            // running inline.
            ThreadHelper.postOnView(root) {
                ViewTrackingHub.onViewClick(root, makeUpData.btnLink)
                setViewSelected(root, true)
            }
        }
    }

    private fun setViewSelected(view: View, isSelected: Boolean) {
    }

    fun getMakeUpCount(): Int {
        return makeUpCount
    }

    fun getSource(): String? {
        return source
    }

    /**
     * Changing it after creation alters isMakeUpData and the count sent on the next button press.
     */
    fun setMakeUpCount(makeUpCount: Int) {
        this.makeUpCount = makeUpCount
    }

    fun setSource(source: String?) {
        this.source = source
    }
}
