package com.tormelin.welfare.ui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormelin.welfare.databinding.WelfareSignDialogMakeUpRewardListItemBinding

/** Keeps one reward-item view per reward in a Flow of a dialog. */
class RewardListHelper {

    /**
     * Adds or removes item views so that there are exactly count, each with an id and referenced
     * by the flow in order.
     */
    fun inflateItems(
        count: Int,
        bindings: MutableList<WelfareSignDialogMakeUpRewardListItemBinding>,
        inflater: LayoutInflater,
        group: ConstraintLayout,
        flow: Flow
    ) {
        while (bindings.size > count) {
            group.removeView(bindings.removeAt(bindings.size - 1).root)
        }
        while (bindings.size < count) {
            val binding = WelfareSignDialogMakeUpRewardListItemBinding.inflate(inflater, group, false)
            binding.root.id = View.generateViewId()
            group.addView(binding.root)
            bindings.add(binding)
        }
        flow.referencedIds = bindings.map { it.root.id }.toIntArray()
    }
}
