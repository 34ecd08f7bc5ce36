package com.tormelin.welfare.ui.adapter

import android.content.Context
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareTmpItemBinding
import com.tormelin.welfare2.WelfareCallback

/** The "more tasks" row: tapping it lets the page replace it with the hidden tasks. */
class WelfareTaskExpandViewHolder(context: Context?, private val callback: WelfareCallback) :
    WelfareHolder(context, R.layout.welfare_tmp_item) {

    private val binding = WelfareTmpItemBinding.bind(itemView)
    private var item: WelfareListItem? = null

    init {
        itemView.setOnClickListener { callback.onAdapterItemClick(it, item) }
    }

    override fun bindData(item: WelfareListItem?, position: Int) {
        this.item = item
        binding.info.text = item?.module?.title ?: ""
    }
}
