/*
 * Supplies the navigation tab row. Every position uses the same item layout, and the holder type
 * only decides tab width and icon placement. The type comes from the total item count, not from
 * the position. onCreateViewHolder turns that type into a holder whose init fixes the width and
 * constraints once, and bindData then fills the icon, the title and the background for each
 * position.
 */
package com.tormelin.welfare.ui.adapter.navigationtab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintSet
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.welfare.R
import com.tormelin.welfare.data.NavigatorVo
import com.tormelin.welfare.databinding.WelfareTabItemLayoutBinding
import app.welfare.SignStyler
import app.welfare.WelfareManager

class WelfareTabAdapter(context: Context?, val viewCallBack: WelfareCallback) : AbsRecycleViewAdapter<NavigatorVo, WelfareTabAdapter.WelfareTabHolder>(context) {
    companion object {
        const val BIG_TYPE = 0
        const val SMALL_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : WelfareTabHolder {
        return if(viewType == BIG_TYPE){
            BigWelfareTabHolder(this.context, R.layout.welfare_tab_item_layout, parent, viewCallBack)
        }else{
            SmallWelfareTabHolder(this.context, R.layout.welfare_tab_item_layout, parent, viewCallBack)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type. With 2 items both are BIG_TYPE (165 design units
        // wide), and with 3 all are SMALL_TYPE (107). Adding or removing items across that
        // boundary changes the type of all positions.
        return if (itemCount > 2) SMALL_TYPE else BIG_TYPE
    }

    class BigWelfareTabHolder(context: Context?, @LayoutRes layoutId: Int, group: ViewGroup? = null, viewCallBack: WelfareCallback) : WelfareTabHolder(context, layoutId, group, true, viewCallBack)

    class SmallWelfareTabHolder(context: Context?, @LayoutRes layoutId: Int, group: ViewGroup? = null, viewCallBack: WelfareCallback) : WelfareTabHolder(context, layoutId, group, false, viewCallBack)

    /**
     * The width is written into the layout params that the inflater gives the root when a parent
     * group is passed. The big flag is read only during construction, so a holder never switches
     * size afterwards.
     */
    open class WelfareTabHolder(context: Context?, @LayoutRes layoutId: Int, group: ViewGroup? = null, private val big: Boolean, val viewCallBack: WelfareCallback) : AbsRecycleViewHolder<NavigatorVo>(LayoutInflater.from(context).inflate(layoutId, group, false)) {
        val binding = WelfareTabItemLayoutBinding.bind(itemView)

        init {
            if (big) {
                binding.root.layoutParams.width = WelfareManager.designWidthToPx(165F)
            } else {
                binding.root.layoutParams.width = WelfareManager.designWidthToPx(107F)
                // Small tabs: icon is pinned to the top and shifted upwards instead of being bottom-anchored
                val constraintSet = ConstraintSet()
                // clone copies the root's current constraints, so the root must be a
                // ConstraintLayout. The bottom anchor is cleared first so that only the top
                // connection, with its negative margin of 12 design units, positions the icon.
                // applyTo then writes the result back.
                constraintSet.clone(binding.root)
                constraintSet.clear(binding.iconImg.id, ConstraintSet.BOTTOM)
                constraintSet.connect(binding.iconImg.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, -WelfareManager.designWidthToPx(12F))
                constraintSet.applyTo(binding.root)
            }
        }

        override fun bindData(data: NavigatorVo, position: Int) {
            WelfareManager.loadImageAuto(binding.iconImg, data.image)
            binding.myTitleTv.text = data.title
            // SignStyler picks the background from the position on every bind, so recycled holders
            // are restyled too.
            SignStyler.setRotatingBackground(binding.root, position)
        }
    }
}
