/*
 * Shows the sign-in rewards in `list` as a small rounded panel with no dimming behind it, and
 * closes it two seconds after binding. `bindViews` splits up to five rewards across two rows of
 * item holders and hides any unused slot. The auto-close coroutine is stored in `job` so that
 * `onDestroyView` can cancel it.
 */
package com.tormelin.welfare.ui.dialog

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.helper.widget.Flow
import androidx.lifecycle.coroutineScope
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.databinding.WelfareSignGainItemLayoutBinding
import com.tormelin.welfare.databinding.WelfareSignGainToastLayoutBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.UiUtils

class SignResultDialog(
    val list: ArrayList<WelfareSignRewardInfoVo> = ArrayList(),
) : BaseDialogFragment() {

    /**
     * Assigned in `bindViews`. Every lazy holder and flow below reads it, so none of them may be
     * touched before that assignment.
     */
    lateinit var layoutBinding: WelfareSignGainToastLayoutBinding

    val num1Holder: GainItemHolder by lazy {
        GainItemHolder(layoutBinding.num1)
    }

    val num2Holder: GainItemHolder by lazy {
        GainItemHolder(layoutBinding.num2)
    }

    val num3Holder: GainItemHolder by lazy {
        GainItemHolder(layoutBinding.num3)
    }

    val num4Holder: GainItemHolder by lazy {
        GainItemHolder(layoutBinding.num4)
    }

    val num5Holder: GainItemHolder by lazy {
        GainItemHolder(layoutBinding.num5)
    }

    val lineTop: Flow by lazy {
        layoutBinding.lineTop
    }

    val lineBottom: Flow by lazy {
        layoutBinding.lineBottom
    }

    var job: Job? = null

    override fun onDestroyView() {
        // The coroutine runs in the activity's lifecycle scope, so it can outlive this view and
        // must be stopped here.
        job?.cancel()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Turn off dimming behind the dialog
        val window = dialog!!.window!!
        val attributes = window.attributes
        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        // Writing the copy back to the window is what applies the cleared flag.
        window.attributes = attributes
    }

    override fun getLayoutId(): Int = R.layout.welfare_sign_gain_toast_layout

    override fun bindViews(view: View?) {
        if (view == null) {
            dismissAllowingStateLoss()
            return
        }
        layoutBinding = WelfareSignGainToastLayoutBinding.bind(view)
        setMatchParentWidth(false)
        setAnimateFromBottom(false)
        layoutBinding.root.background = DrawableUtils.createRoundDrawable(
            layoutBinding.root.context,
            Color.parseColor("#d9000000"),
            UiUtils.dpToPx(10f)
        )

        val num1InLine = listOf(num1Holder, num2Holder, num3Holder)
        val num2InLine = listOf(num4Holder, num5Holder)

        // With three or fewer rewards only `lineBottom` is shown, and the rewards fill
        // `num1Holder`..`num3Holder` in order. An empty list hides all three holders.
        if (list.size <= 3) {
            lineTop.visibility = View.GONE
            lineBottom.visibility = View.VISIBLE
            val contentSize = list.size
            num1InLine.forEachIndexed { index, itemHolder ->
                if (index < contentSize) {
                    itemHolder.bindReward(list[index])
                } else {
                    itemHolder.hide()
                }
            }
        } else {
            lineTop.visibility = View.VISIBLE
            lineBottom.visibility = View.VISIBLE

            // Example with five rewards: items 0 and 1 go to `num4` and `num5`, and items 2 to 4
            // go to `num1` through `num3`. With four rewards, items 2 and 3 fill `num1` and
            // `num2`, and `num3` is hidden. Any reward past the fifth is not shown.
            val willShowNum2 = list.size == 4

            val num2Content = list.subList(0, 2)
            val num2ContentSize = num2Content.size
            val num1Content = list.subList(2, if (willShowNum2) 4 else 5)
            val num1ContentSize = num1Content.size

            num1InLine.forEachIndexed { index, itemHolder ->
                if (index < num1ContentSize) {
                    itemHolder.bindReward(num1Content[index])
                } else {
                    itemHolder.hide()
                }
            }

            num2InLine.forEachIndexed { index, itemHolder ->
                if (index < num2ContentSize) {
                    itemHolder.bindReward(num2Content[index])
                } else {
                    itemHolder.hide()
                }
            }
        }

        // If the fragment has no activity, `job` stays null and the dialog does not close itself.
        job = activity?.lifecycle?.coroutineScope?.launch {
            delay(2000)
            dismissAllowingStateLoss()
        }
    }

    class GainItemHolder(val layoutBind: WelfareSignGainItemLayoutBinding) {

        fun bindReward(vo: WelfareSignRewardInfoVo?) {
            // A null reward leaves this slot visible with whatever it showed before.
            if (vo == null) return
            UiUtils.loadImage(layoutBind.iconImg, vo.img)
            layoutBind.nameTv.text = vo.title
        }

        fun hide() {
            layoutBind.root.visibility = View.GONE
        }
    }
}
