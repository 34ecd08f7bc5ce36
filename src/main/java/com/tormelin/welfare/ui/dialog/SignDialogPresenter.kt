package com.tormelin.welfare.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.inflate.DialogViewHolder
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareItemSignBinding
import com.tormelin.welfare.ui.WelfareFragmentStub
import com.tormelin.welfare.viewmodel.WelfareViewModel
import sign.SignDto

/** What the sign-in dialog works with: the page, its view model, the sign-in data and its tracking. */
class SignDialogPresenter(val activity: FragmentActivity?, val host: WelfareFragmentStub) {
    var viewModel: WelfareViewModel? = null
    var sensors: String? = null
    var signDto: SignDto? = null
}

/**
 * The content of the sign-in dialog: title, tip and the button. The button opens its link (then
 * the sign-in data is refreshed) or, without one, checks in.
 */
class PageErrorHandler(activity: FragmentActivity, private val presenter: SignDialogPresenter) :
    DialogViewHolder<SignDto>(activity, R.layout.welfare_item_sign) {

    private var binding: WelfareItemSignBinding? = null

    override fun initView(view: View) {
        super.initView(view)
        binding = WelfareItemSignBinding.bind(view).apply {
            btnGroup.setOnClickListener { onButtonClick(it) }
        }
    }

    override fun bindData(view: View?, item: SignDto?) {
        val b = binding ?: return
        val info = item?.info() ?: return
        b.titleTv.text = info.title
        b.subTitleTv.text = item.tipText()
        b.signBtn.text = info.btnInfo?.btnTitle
        b.btnGroup.isEnabled = info.btnInfo?.btnEnable ?: !info.hasSignToday
    }

    private fun onButtonClick(view: View) {
        val link = getData()?.info()?.btnInfo?.btnLink
        if (!link.isNullOrEmpty()) {
            presenter.viewModel?.attachMakeUpClick(view, link)
        } else {
            presenter.viewModel?.requestRewardData(0, true)
        }
    }
}
