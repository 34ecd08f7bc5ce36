/*
 * Fallback list holder for unsupported item types: it inflates a placeholder layout and writes a
 * message containing the holder's view type into its text view.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareTmpItemBinding

/**
 * 不支持的类型
 * */
class DefaultWelfareHolder(context: Context, val viewCallBack: WelfareCallback) :
    WelfareHolder(context, R.layout.welfare_tmp_item) {
    val binding = WelfareTmpItemBinding.bind(itemView)
    override fun bindData(item: WelfareListItem?, position: Int) {
        binding.info.text = " item type not implement !!!$itemViewType"
    }
}
