package com.tormelin.welfare.ui.dialog

import androidx.fragment.app.FragmentActivity
import com.tormelin.welfare.ui.WelfareFragmentStub
import com.tormelin.welfare.viewmodel.WelfareViewModel
import sign.SignDto

/** What the sign-in dialog works with: the page, its view model, the sign-in data and its tracking. */
class SignDialogPresenter(val activity: FragmentActivity?, val host: WelfareFragmentStub) {
    var viewModel: WelfareViewModel? = null
    var sensors: String? = null
    var signDto: SignDto? = null
}

/** The presenter type of the sign-in dialog. */
typealias PageErrorHandler = SignDialogPresenter
