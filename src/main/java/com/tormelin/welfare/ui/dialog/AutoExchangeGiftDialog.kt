/*
 * A dialog showing the gift count from a page header, with an OK button that dismisses it.
 * updateHeader only stores a new header; refreshData must follow for the shown count to change.
 */
package com.tormelin.welfare.ui.dialog

import android.view.View
import android.widget.TextView
import com.tormelin.welfare.R
import com.tormelin.welfare.data.WelfarePageHeaderVo

/** Shows the gift balance of the welfare header; it stays current through updateHeader. */
class AutoExchangeGiftDialog(private var header: WelfarePageHeaderVo?) : BaseDialogFragment() {
    private var countView: TextView? = null

    /**
     * The no-argument form is for the fragment being recreated. It starts with no header, so the
     * count shows empty.
     */
    constructor() : this(null)

    override fun getLayoutId(): Int = R.layout.welfare_auto_exchange_gift_dialog

    override fun bindViews(rootView: View?) {
        rootView ?: return
        countView = rootView.findViewById(R.id.gift_count_tv)
        rootView.findViewById<View>(R.id.gift_ok_btn)?.setOnClickListener { dismissAllowingStateLoss() }
        refreshData()
    }

    fun updateHeader(header: WelfarePageHeaderVo) {
        this.header = header
    }

    fun refreshData() {
        countView?.text = header?.gift ?: ""
    }
}
