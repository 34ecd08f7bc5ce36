/*
 * Binds one ChargeItem_3707 into an asynchronously inflated recharge coin card that shows up to
 * three segments: coin amount, gift coins and free-card minutes. onViewInflated runs once the
 * stub's view exists. It stores the binding, captures the layout's default constraints, styles the
 * text and sets the separator icons. bindData does nothing until that binding exists. Otherwise it
 * toggles each segment, shows "add" separators between visible segments, swaps constraints for the
 * free-card-only case and picks the leading icon. updateMoneyIcon repeats the icon choice from the
 * held data.
 */
package com.tormelin.recharge

import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.tormelin.beandata.response.ChargeItem_3707
import com.tormelin.bookread.R
import com.tormelin.bookread.databinding.LayoutRechargeDialogCoinBinding
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.frame.inflate.AsyncItemHolder
import com.tormelin.frame.inflate.AsyncViewStub
import strings.StringHelper
import viewutil.ViewHelper

class CoinItemViewHolder(stub: AsyncViewStub?) : AsyncItemHolder<ChargeItem_3707>(stub) {
    /**
     * Null until onViewInflated binds the inflated view; every method here returns early while it
     * is null.
     */
    private var binding: LayoutRechargeDialogCoinBinding? = null
    /**
     * Captured right after inflation, before any bind changes constraints, so a later bind can
     * undo the free-card-only layout applied for an earlier item.
     */
    private var defaultConstraintSet: ConstraintSet? = null

    override fun bindData(convertView: View?, item: ChargeItem_3707?) {
        if (item == null)
            return
        val binding = this.binding ?: return
        val itemGroup = binding.itemGroup
        // An empty string counts as absent, so a segment is hidden both for null and for
        // blank-length fields.
        val hasCoinText = !StringHelper.isEmpty(item.detail)
        val hasGiftText = !StringHelper.isEmpty(item.extStr)
        val hasFreeCard = !StringHelper.isEmpty(item.freeCardStr)
        if (TextUtils.isEmpty(item.tipStr)) {
            binding.chargeTip.visibility = View.GONE
        } else {
            binding.chargeTip.text = item.tipStr
            binding.chargeTip.visibility = View.VISIBLE
        }
        // Only the free card is shown: switch to the alternate constraint layout
        if (!hasCoinText && hasFreeCard) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                getContext(),
                R.layout.return_dialog_coin_gift_free_layout_2
            )
            constraintSet.applyTo(itemGroup.root)
        } else {
            // Restores the original constraints; without this, constraints from a previous
            // free-card-only bind would stay applied.
            defaultConstraintSet?.applyTo(itemGroup.root)
        }
        ViewHelper.setVisible(itemGroup.coinTv, hasCoinText)
        ViewHelper.setVisible(itemGroup.coinLabel, hasCoinText)
        // Counts visible segments (0 to 3); it decides how many separators are needed between
        // them.
        var exitItem = 0
        if (hasCoinText) {
            itemGroup.coinTv.text = item.detail
            exitItem += 1
        }
        ViewHelper.setVisible(itemGroup.layoutGiftCoin, hasGiftText)
        ViewHelper.setVisible(itemGroup.giftCoinLabel, hasGiftText)
        if (hasGiftText) {
            exitItem += 1
            itemGroup.giftCoinTv.text = item.extStr
        }
        var originShow = false
        // The original gift amount is shown, struck through, only when gift text exists, the
        // original is non-empty and differs from extStr. For example, extStr "500" with
        // orignGiftMoneyStr "300" shows both, while equal values hide the original.
        if (hasGiftText && !StringHelper.isEmpty(item.orignGiftMoneyStr) && !StringHelper.isEqual(
                item.orignGiftMoneyStr,
                item.extStr,
                false
            )
        ) {
            originShow = true
        }
        ViewHelper.setVisible(itemGroup.giftCoinOriginTv, originShow)
        if (originShow) {
            itemGroup.giftCoinOriginTv.text = item.orignGiftMoneyStr
        }
        ViewHelper.setVisible(itemGroup.tvMinsFree, hasFreeCard)
        ViewHelper.setVisible(itemGroup.tvMinsFreeLabel, hasFreeCard)
        if (hasFreeCard) {
            exitItem += 1
            itemGroup.tvMinsFree.text = item.freeCardStr
        }

        // One separator sits between two segments and a second one appears only for three. For
        // example, coin plus free card gives exitItem 2, so add1 is visible and add2 is hidden.
        val addVisibility = exitItem > 1
        val add2Visibility = exitItem > 2
        ViewHelper.setVisible(itemGroup.add1, addVisibility)
        ViewHelper.setVisible(itemGroup.add2, add2Visibility)

        // Coin text takes priority. Without it, a free card selects the free-card icon, and
        // otherwise the gift icon is used. For example, gift plus free card with no coin text
        // selects the free-card icon.
        val inteId = if (hasCoinText) {
            R.drawable.bundle_dialog_type_2_money_icon
        } else {
            if (!hasFreeCard)
                R.drawable.bundle_dialog_type_2_money_gift_icon
            else
                R.drawable.bundle_dialog_type_2_free_card_icon
        }
        binding.bundleDialogType2MoneyIcon.setImageResource(inteId)
    }

    /**
     * Tints both separator icons, then applies the same leading-icon rule as bindData to the item
     * already held in data. If no item is held, only the tint is applied.
     */
    private fun updateMoneyIcon() {
        val binding = this.binding ?: return
        val itemGroup = this.binding?.itemGroup ?: return
        val color = Color.parseColor("#d6bc97")
        val drawable = DrawableUtils.getTintDrawable(
            binding.root.context,
            color,
            R.drawable.bundle_dialog_type_2_and_icon
        )
        itemGroup.add1.setImageDrawable(drawable)
        itemGroup.add2.setImageDrawable(drawable)

        val item = this.data ?: return
        val hasCoinText = !StringHelper.isEmpty(item.detail)
        val hasFreeCard = !StringHelper.isEmpty(item.freeCardStr)
        val inteId = if (hasCoinText) {
            R.drawable.bundle_dialog_type_2_money_icon
        } else {
            if (!hasFreeCard)
                R.drawable.bundle_dialog_type_2_money_gift_icon
            else
                R.drawable.bundle_dialog_type_2_free_card_icon
        }
        this.binding?.bundleDialogType2MoneyIcon?.setImageResource(inteId)
    }

    override fun onViewInflated(view: View) {
        val binding = LayoutRechargeDialogCoinBinding.bind(view)
        this.binding = binding
        val itemGroup = binding.itemGroup
        defaultConstraintSet = ConstraintSet().apply { clone(itemGroup.root) }
        // OR-ing the flag keeps the paint's existing flags while adding strike-through for the
        // original gift amount.
        itemGroup.giftCoinOriginTv.paint.flags =
            itemGroup.giftCoinOriginTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // Filling and stroking the glyphs with a 1.2px stroke thickens the amount text beyond its
        // normal weight.
        itemGroup.coinTv.paint.style = Paint.Style.FILL_AND_STROKE
        itemGroup.coinTv.paint.strokeWidth = 1.2f

        itemGroup.giftCoinTv.paint.style = Paint.Style.FILL_AND_STROKE
        itemGroup.giftCoinTv.paint.strokeWidth = 1.2f

        itemGroup.tvMinsFree.paint.style = Paint.Style.FILL_AND_STROKE
        itemGroup.tvMinsFree.paint.strokeWidth = 1.2f
        // Called last because it needs the binding assigned above.
        updateMoneyIcon()
    }
}
