/*
 * Shows a non-cancelable result prompt after a third-party payment, styled for the day or night
 * mode set before it is shown. The confirm button notifies GoogleRechargeObservable of a
 * successful recharge and sets RESULT_OK on the host activity, while cancel only dismisses. Both
 * paths end in onDismiss, which calls the listener the host registered.
 */
package com.tormelin.pay

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import com.fenberen.pay.base.GoogleRechargeObservable
import com.tormelin.bookread.R
import com.tormelin.bookread.databinding.ThirdResultDialogLayoutBinding
import com.tormelin.common.ViewHelper
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.dialog.BaseDialogFragment
import com.tormelin.frame.DeviceUtils

class ThirdResultDialog : BaseDialogFragment() {

    /**
     * Set by the host before showing and called from onDismiss on every dismissal.
     */
    private var dismissListener: DismissListener? = null

    private var binding: ThirdResultDialogLayoutBinding? = null

    /**
     * Must be set before the views are bound, because bindViews reads it once to choose colors.
     */
    private var isDayMode: Boolean = true

    companion object {
        const val TAG = "THIRD_RESULT"
    }

    fun isDayMode() = isDayMode

    fun getDismissListener() = dismissListener

    fun setDayMode(value: Boolean) {
        isDayMode = value
    }

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.third_result_dialog_layout
    }

    /**
     * Back presses and outside taps are disabled, so the two buttons are the only way out. The
     * background, the confirm gradient and the cancel fill each pick between a day and a night
     * color set, with radii converted from dp to pixels.
     */
    override fun bindViews(view: View?) {
        view ?: return
        setDimAmount(0.8f)
        setDialogCancelable(false)
        setCanceledOnTouchOutside(false)
        ViewHelper.applyDayMode(view, isDayMode)
        binding = ThirdResultDialogLayoutBinding.bind(view)
        binding?.let {
            val mainBg = DrawableUtils.createWithColorRoundRect(
                activity,
                Color.parseColor(if (isDayMode) "#FFFFFF" else "#3b3b3b"),
                DeviceUtils.dpToPx(7f)
            )
            it.root.background = mainBg
            val colors = if (isDayMode) {
                intArrayOf(Color.parseColor("#f966a9"), Color.parseColor("#f94698"))
            } else {
                intArrayOf(Color.parseColor("#c75186"), Color.parseColor("#c7397a"))
            }
            val shapeCheckStatus = DrawableUtils.createShape(
                activity, colors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0, 0, DeviceUtils.dpToPx(18f)
            )
            it.btnOk.background = shapeCheckStatus

            val bgColor = if (isDayMode) {
                Color.parseColor("#ededed")
            } else {
                Color.parseColor("#33ffffff")
            }
            val status = DrawableUtils.createWithColorRoundRect(
                activity, bgColor, DeviceUtils.dpToPx(18f)
            )
            it.cancel.background = status

            // RESULT_OK is set on the host before dismiss, so it is already in place when the
            // listener finishes the activity.
            it.btnOk.setOnClickListener {
                GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess()
                activity?.setResult(Activity.RESULT_OK)
                dismiss()
            }
            it.cancel.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener runs after the base dismissal, so a host that finishes itself there does so
     * once the dialog is already gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
    }

    override fun isFullScreen(): Boolean {
        return false
    }
}
