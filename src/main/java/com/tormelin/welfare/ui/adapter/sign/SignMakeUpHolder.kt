/*
 * Binds a make-up day for the SignMultiHolder base using only one- and two-slot groups: quadGroup
 * returns null and bindQuad binds nothing. Slots show icons without text views, and SignStyler
 * styles the binding once at construction.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareSignMakeUpGroupItemBinding
import signdata.SignDayData
import app.welfare.SignStyler

class SignMakeUpHolder(context: Context, viewGroup: ViewGroup, adapter: WelfareSignAdapter) :
    SignMultiHolder(context, R.layout.welfare_sign_make_up_group_item, viewGroup, adapter.signListener) {
    private val binding: WelfareSignMakeUpGroupItemBinding = WelfareSignMakeUpGroupItemBinding.bind(itemView)

    override fun singleGroup(): View {
        return binding.num1Group.root
    }

    override fun doubleGroup(): View {
        return binding.num2Group.root
    }

    /**
     * This layout has no four-slot group, so null is returned.
     */
    override fun quadGroup(): View? {
        return null
    }

    override fun titleView(): TextView {
        return binding.titleTv
    }

    override fun bindSingle(data: SignDayData) {
        binding.num1Group.apply {
            bindItem(binding.num1Group.num1Icon, null, data.items().getOrNull(0))
        }
    }

    override fun bindDouble(data: SignDayData) {
        binding.num2Group.apply {
            bindItem(binding.num2Group.num21Icon, null, data.items().getOrNull(0))
            // The second of the two slots carries the group's add flag; the first does not.
            bindItemWithFlag(binding.num2Group.num22Icon, null, data.items().getOrNull(1), binding.num2Group.addFlag)
        }
    }

    override fun bindQuad(data: SignDayData) {
    }

    init {
        SignStyler.bindMakeUpGroupItem(binding)
    }
}
