/*
 * Shows a RechargeInfo in a dialog fragment whose content is a PayDialog view holder, sized by
 * getWidthPercent. show builds the fragment, turns off outside-touch and back cancellation, and
 * registers it with DialogFragmentHelper under TAG. That registration supplies an updater, which
 * later builds the PayDialog.
 */
package com.tormelin.recharge

import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.frame.dialogfragment.DialogFragmentHelper

class RechargePopDialog: BaseDialogFragmentWithViewHolder<RechargeInfo, PayDialog>() {

    companion object{
        private const val TAG = "RechargePopDialog"
        fun show(
            appCompatActivity: FragmentActivity,
            info: RechargeInfo?,
            position:String,
            listener: RechargePopListener?
        ): RechargePopDialog {
            val dialog = RechargePopDialog()
            dialog.setCancelOnTouchOutside(false)
            dialog.isCancelable = false
            // The PayDialog is created inside update, using the activity handed to the updater.
            // Info, position and listener reach it through the closure.
            DialogFragmentHelper.showWithUpdater(
                appCompatActivity,
                dialog,
                object : DialogFragmentHelper.DialogUpdater<RechargePopDialog> {
                    override fun update(
                        activity: FragmentActivity,
                        dialogFragment: RechargePopDialog
                    ) {
                        val view = PayDialog(
                            activity,
                            position,
                            listener
                        )
                        view.setData(info)
                        dialogFragment.setViewHolder(view)
                    }
                },
                TAG
            )
            return dialog
        }
    }
    init {
        setCancelOnTouchOutside(false)
        setAnimationEnabled(false)
    }
    override fun isDialogCancelable(): Boolean {
        return true
    }

    override fun getWidthPercent(): Float {
        return 0.7f
    }
}
