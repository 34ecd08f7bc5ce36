/*
 * Builds a horizontal row of reward item views inside a ConstraintLayout whose placement is
 * handled by a Flow helper. buildRewardRow resets the parent so it holds only the flow, inflates
 * one item binding per loop pass, and sizes the item width, icon width and name text from the
 * clamped count. It gives each root a generated id, passes those ids and a horizontal gap to the
 * flow, and pins every item's top to the parent top with a ConstraintSet. The private helpers map
 * the count to sizes: 1 or 2 gets the largest, 3 the middle, and anything else the smallest.
 * rewardViewList is cleared and refilled, so the caller ends up holding the new bindings.
 */
package com.tormelin.welfare.ui.dialog

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.welfare.WelfareManager
import com.tormelin.welfare.R
import com.tormelin.welfare.databinding.WelfareSignGainItemLayout715Binding
import kotlin.math.max

class SignRewardRowBuilder {

    fun buildRewardRow(
        rewardNum: Int,
        rewardViewList: ArrayList<WelfareSignGainItemLayout715Binding>,
        layoutInflater: LayoutInflater,
        parent: ConstraintLayout,
        flow: Flow
    ) {
        // Removing every child and re-adding the flow lets repeated calls rebuild the row from
        // scratch, and the flow stays a child so it can lay out the views it references.
        parent.removeAllViews()
        parent.addView(flow)
        rewardViewList.clear()
        // The count is clamped to 0..4, so -2 gives 0 and 6 gives 4. At zero the method returns
        // early, leaving the parent with only the flow and an empty list.
        val count = clampRewardCount(rewardNum)
        if (count < 1) return
        val itemWidth = itemWidthFor(count)
        val iconSize = iconSizeFor(count)
        val hGap = horizontalGapFor(count)
        val nameTextSize = textSizeFor(count, parent.context)
        val ids = IntArray(rewardNum)
        for (i in 0 until rewardNum) {
            val binding = WelfareSignGainItemLayout715Binding.inflate(layoutInflater)
            // The item is inflated without a parent, so its layoutParams may be null. Width is
            // then either set on the existing params or on new params with wrap-content height.
            if (binding.root.layoutParams != null) {
                binding.root.layoutParams.width = itemWidth
            } else {
                val params = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                binding.root.layoutParams = params
            }
            binding.iconImg.layoutParams.width = iconSize
            binding.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
            // Flow references children by id, so each root needs a unique generated id, which is
            // recorded in ids.
            val id = View.generateViewId()
            binding.root.id = id
            parent.addView(binding.root)
            ids[i] = id
            rewardViewList.add(binding)
        }
        flow.setHorizontalGap(hGap)
        flow.referencedIds = ids
        // The clone is taken after every view has been added so that it includes them. Connecting
        // each top to the parent top aligns the row vertically, and applyTo writes the constraints
        // back.
        val set = ConstraintSet()
        set.clone(parent)
        for (id in ids) {
            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }
        set.applyTo(parent)
    }

    private fun clampRewardCount(rewardNum: Int): Int {
        return max(0, rewardNum).coerceAtMost(4)
    }

    /**
     * Example: a count of 3 gives items 81dp wide, 50dp icons and an 11dp gap, each converted to
     * pixels by dpToPx.
     */
    private fun itemWidthFor(count: Int): Int {
        return when (count) {
            1, 2 -> WelfareManager.dpToPx(93f)
            3 -> WelfareManager.dpToPx(81f)
            else -> WelfareManager.dpToPx(65f)
        }
    }

    private fun iconSizeFor(count: Int): Int {
        return when (count) {
            1, 2 -> WelfareManager.dpToPx(55f)
            3 -> WelfareManager.dpToPx(50f)
            else -> WelfareManager.dpToPx(42f)
        }
    }

    private fun horizontalGapFor(count: Int): Int {
        return when (count) {
            1, 2 -> WelfareManager.dpToPx(20f)
            3 -> WelfareManager.dpToPx(11f)
            else -> WelfareManager.dpToPx(7f)
        }
    }

    /**
     * Returns a pixel size, which matches the COMPLEX_UNIT_PX unit used when the text size is
     * applied.
     */
    private fun textSizeFor(count: Int, context: Context): Float {
        return when (count) {
            1, 2 -> WelfareManager.getDimension2(R.dimen.text_size_12, context)
            3 -> WelfareManager.getDimension2(R.dimen.text_size_11, context)
            else -> WelfareManager.getDimension2(R.dimen.text_size_10, context)
        }
    }
}
