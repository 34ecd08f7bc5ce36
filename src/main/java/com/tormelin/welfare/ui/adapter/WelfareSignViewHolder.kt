package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareItemSignBinding
import com.tormelin.welfare2.WelfareCallback

/** The sign-in row of the welfare list: title, tip and the sign-in button. */
class WelfareSignViewHolder(context: Context?, private val callback: WelfareCallback, parent: ViewGroup?) :
    WelfareHolder(context, R.layout.welfare_item_sign, parent) {

    private val binding = WelfareItemSignBinding.bind(itemView)
    private var item: WelfareListItem? = null

    init {
        binding.btnGroup.setOnClickListener { callback.onAdapterItemClick(it, item) }
    }

    override fun bindData(item: WelfareListItem?, position: Int) {
        this.item = item
        val info = item?.signDto?.info() ?: return
        binding.titleTv.text = info.title
        binding.subTitleTv.text = item.signDto?.tipText()
        binding.signBtn.text = info.btnInfo?.btnTitle
        binding.btnGroup.isEnabled = info.btnInfo?.btnEnable ?: !info.hasSignToday
    }
}
