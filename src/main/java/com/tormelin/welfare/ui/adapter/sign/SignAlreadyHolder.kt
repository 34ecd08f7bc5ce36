/*
 * Binds a day in its already-state look for the SignMultiHolder base, handing it the one-, two-
 * and four-slot groups plus the title view, and filling each group from the day's items. The
 * background and the hidden add flags are set once at construction, before SignStyler applies its
 * styling. None of this class's bind methods change them again.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareSignAlreadyGroupItemBinding
import signdata.SignDayData
import app.welfare.SignStyler

class SignAlreadyHolder(context: Context, viewGroup: ViewGroup, adapter: WelfareSignAdapter) :
    SignMultiHolder(context, R.layout.welfare_sign_already_group_item, viewGroup, adapter.signListener) {
    private val binding: WelfareSignAlreadyGroupItemBinding = WelfareSignAlreadyGroupItemBinding.bind(itemView)
    private val background: Drawable = SignStyler.createBackground(context)

    override fun singleGroup(): View {
        return binding.num1Group.root
    }

    override fun doubleGroup(): View {
        return binding.num2Group.root
    }

    override fun quadGroup(): View {
        return binding.num4Group.root
    }

    override fun titleView(): TextView {
        return binding.titleTv
    }

    override fun bindSingle(data: SignDayData) {
        binding.num1Group.apply {
            bindItem(binding.num1Group.num1Icon, binding.num1Group.num1Tv, data.items().getOrNull(0))
        }
    }

    override fun bindDouble(data: SignDayData) {
        binding.num2Group.apply {
            bindItem(binding.num2Group.num21Icon, binding.num2Group.num21Tv, data.items().getOrNull(0))
            bindItem(binding.num2Group.num22Icon, binding.num2Group.num22Tv, data.items().getOrNull(1))
        }
    }

    /**
     * A single item falls back to the one-slot group and hides the four-slot one. Any other count,
     * including 0 or 2, uses the four slots: getOrNull leaves missing positions null, and items
     * past the fourth are not shown. These slots get no text view.
     */
    override fun bindQuad(data: SignDayData) {
        if (data.items().size == 1) {
            singleGroup()?.visibility = View.VISIBLE
            bindSingle(data)
            quadGroup()?.visibility = View.GONE
        } else {
            quadGroup()?.visibility = View.VISIBLE
            binding.num4Group.apply {
                bindItem(num41Icon, null, data.items().getOrNull(0))
                bindItem(num42Icon, null, data.items().getOrNull(1))
                bindItem(num43Icon, null, data.items().getOrNull(2))
                bindItem(num44Icon, null, data.items().getOrNull(3))
            }
        }
    }

    /**
     * The add flags are made INVISIBLE rather than GONE, so they keep their space in the layout.
     */
    init {
        itemView.background = background
        binding.num2Group.apply {
            addFlag.visibility = View.INVISIBLE
        }
        binding.num4Group.apply {
            addFlag1.visibility = View.INVISIBLE
            addFlag2.visibility = View.INVISIBLE
            addFlag3.visibility = View.INVISIBLE
        }
        SignStyler.bindAlreadyGroupItem(binding)
    }
}
