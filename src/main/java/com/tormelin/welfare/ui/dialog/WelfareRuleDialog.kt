/*
 * Shows a block of rule text in a dialog at 85% width with a rounded white background and a grey
 * close button. bindViews builds the layout, puts in the rule when it is not empty, and makes the
 * content scroll. Touches outside the dialog do not close it.
 */
package com.tormelin.welfare.ui.dialog

import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareGiftRuleDialogBinding
import app.welfare.WelfareManager

internal class WelfareRuleDialog(val rule: String) : BaseDialogFragment() {

    lateinit var layoutBinding: WelfareGiftRuleDialogBinding

    /**
     * The no-argument form passes an empty rule, so bindViews leaves the layout's own content
     * text.
     */
    constructor() : this("")


    override fun getLayoutId(): Int {
        return R.layout.welfare_gift_rule_dialog
    }

    override fun bindViews(view: View?) {
        if (view == null) {
            return
        }

        layoutBinding = WelfareGiftRuleDialogBinding.bind(view).also {

            setWidthRatio(0.85f)

            setAnimateFromBottom(false)
            it.close.setImageDrawable(DrawableUtils.getTintedDrawable(activity, Color.parseColor("#CCCCCC"), R.drawable.welfare_sign_dialog_close))
            it.root.setBackground(DrawableUtils.createRoundRectDrawable(requireContext(), Color.WHITE, WelfareManager.dpToPx(18f)))
            if (rule.isNotEmpty()) {
                it.content.text = rule
            }
        }

        // Outside touches are turned off, so the close button is the way to leave the dialog by
        // touch.
        setOutsideTouchCancelable(false)

        layoutBinding.close.setOnClickListener {
            onCloseClick(it)
        }

        // The rule can be long, so the text view scrolls inside its fixed area.
        layoutBinding.content.movementMethod = ScrollingMovementMethod.getInstance()
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }
}
