/*
 * Sign-in dialog at full height and full width that gets its content holder from the presenter and
 * notifies WelfareSignManager's listeners when it closes.
 */
package com.tormelin.welfare.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import com.tormelin.welfare2.WelfareSignManager
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import sign.SignDto

/**
 * Description: 签到
 */
class SignDialog:BaseDialogFragmentWithViewHolder<SignDto, PageErrorHandler>(){


    override fun isFullHeight(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on every creation, including recreation, so the layout does not depend on the
        // caller.
        setWidthRatio(1f)
        setAnimateFromBottom(false)
    }

    /** Setting it gives the dialog its content, built for the presenter's activity. */
    var presenter: SignDialogPresenter? = null
        set(value) {
            field = value
            // A null presenter, or one without an activity, is stored but leaves the current
            // holder in place.
            val activity = value?.activity ?: return
            setViewHolder(PageErrorHandler(activity, value).apply { setData(value.signDto) })
        }

    /** Shows the new sign-in data. */
    fun updateSign(signDto: SignDto) {
        // Does nothing until a holder has been set through presenter.
        viewHolder?.bindData(signDto)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // activity may be null once the fragment is detached; it is passed on as is.
        WelfareSignManager.notifyListeners(activity)
    }
}
