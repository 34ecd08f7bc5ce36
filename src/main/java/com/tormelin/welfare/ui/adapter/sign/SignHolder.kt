/*
 * Binds a regular sign day for the SignMultiHolder base, supplying its groups and title and
 * filling slots from the day's items. A single GradientDrawable is built in init with the
 * configured colour, an 8 dp radius and the configured alpha. updateBackground later restyles that
 * same drawable for today versus other days rather than replacing it.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareSignGroupItemBinding
import signdata.SignDayData
import app.welfare.SignStyler
import app.welfare.WelfareManager

class SignHolder(context: Context, viewGroup: ViewGroup, adapter: WelfareSignAdapter) :
    SignMultiHolder(context, R.layout.welfare_sign_group_item, viewGroup, adapter.signListener) {
    private val binding: WelfareSignGroupItemBinding = WelfareSignGroupItemBinding.bind(itemView)
    private val background: GradientDrawable

    init {
        background = DrawableUtils.createRoundDrawable(context, WelfareManager.config.signItemBgColor(), WelfareManager.dpToPx(8f)).apply {
            // The configured alpha is a fraction scaled to 0–255 and truncated, so 0.5 gives 127.
            alpha = (WelfareManager.config.signItemBgAlpha() * 255).toInt()
        }
        SignStyler.bindSignGroupItem(binding)
        itemView.background = background
    }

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
     * One item falls back to the one-slot group. Otherwise the four slots are filled: the first
     * plainly, and slots two to four each with its own add flag. A slot gets null where the day
     * has fewer items.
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
                bindItemWithFlag(num42Icon, null, data.items().getOrNull(1), addFlag1)
                bindItemWithFlag(num43Icon, null, data.items().getOrNull(2), addFlag2)
                bindItemWithFlag(num44Icon, null, data.items().getOrNull(3), addFlag3)
            }
        }
    }

    override fun updateBackground(data: SignDayData) {
        // Today gets a 2 dp stroke in the today colour. Other days reset the stroke width to 0 and
        // the fill to the normal colour, so a recycled holder loses the today look. The alpha set
        // in init stays on the drawable.
        if (data.isToday()) {
            background.setStroke(WelfareManager.dpToPx(2f), WelfareManager.config.signTodayStrokeColor())
            background.setColor(WelfareManager.config.signTodayBgColor())
        } else {
            background.setStroke(0, 0)
            background.setColor(WelfareManager.config.signItemBgColor())
        }
    }
}
