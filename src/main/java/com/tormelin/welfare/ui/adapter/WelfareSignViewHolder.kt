/*
 * Shows the sign-in row of the welfare list from the bound item's signDto and handles its button.
 * bindData stores the item, and the click listener reads it at tap time, so a tap acts on the
 * row's latest data.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareItemSignBinding
import com.tormelin.welfare.viewmodel.WelfareViewModel
import com.tormelin.welfare2.WelfareCallback

/** The sign-in row of the welfare list: title, tip and the sign-in button. */
class WelfareSignViewHolder(context: Context?, private val callback: WelfareCallback, parent: ViewGroup?) :
    WelfareHolder(context, R.layout.welfare_item_sign, parent) {

    private val binding = WelfareItemSignBinding.bind(itemView)
    private var item: WelfareListItem? = null

    init {
        // As the sign-in dialog's button: open the make-up link, or else check in.
        binding.btnGroup.setOnClickListener {
            // The view model is scoped to the fragment holding the tapped view; findFragment
            // throws if the view belongs to no fragment.
            val model = ViewModelProvider(FragmentManager.findFragment<Fragment>(it))[WelfareViewModel::class.java]
            val link = item?.signDto?.info()?.btnInfo?.btnLink
            if (!link.isNullOrEmpty()) model.attachMakeUpClick(it, link) else model.requestRewardData(0, true)
        }
    }

    override fun bindData(item: WelfareListItem?, position: Int) {
        this.item = item
        val info = item?.signDto?.info() ?: return
        binding.titleTv.text = info.title
        binding.subTitleTv.text = item.signDto?.tipText()
        binding.signBtn.text = info.btnInfo?.btnTitle
        // An explicit btnEnable wins. Without it the button is enabled only if the user has not
        // signed in today, so hasSignToday true gives a disabled button.
        binding.btnGroup.isEnabled = info.btnInfo?.btnEnable ?: !info.hasSignToday
    }
}
