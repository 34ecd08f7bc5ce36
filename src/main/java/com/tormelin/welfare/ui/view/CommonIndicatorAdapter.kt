/*
 * Adapter for an indicator strip: every item is a bare View of fixed size with a layered, rounded
 * background built from two colors. ViewHolder sets each item view's selected flag from the
 * adapter's isSelected for its data. refresh calls notifyDataSetChanged, so visible holders
 * re-evaluate that flag.
 */
package com.tormelin.welfare.ui.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import app.welfare.WelfareManager
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder
import com.tormelin.commonlib.common.DrawableUtils

class CommonIndicatorAdapter<D> @JvmOverloads constructor(context: Context?,
                                                          private val defaultColor: Int = Color.parseColor("#4dB0B0B0"),
                                                          private val selectedColor: Int = Color.parseColor("#4dB0B0B0"),
                                                          private val itemWidth: Int = WelfareManager.dpToPx(12f),
                                                          private val itemHeight: Int = WelfareManager.dpToPx(4f),
                                                          private val cornerRadius: Int = WelfareManager.dpToPx(3f)):AbsRecycleViewAdapter<D,CommonIndicatorAdapter.ViewHolder<D>>(context){

    fun refresh(){
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<D> {
        val context = parent.context
        // The item is a plain View with no content, so its size comes only from itemWidth and
        // itemHeight.
        val view = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
            val selectedBg =
                DrawableUtils.create(context,defaultColor,cornerRadius)
            val defaultBg = DrawableUtils.create(context, selectedColor, cornerRadius)
            // The background stacks two rounded drawables made from the two colors and
            // cornerRadius.
            background = DrawableUtils.layer(defaultBg, selectedBg)
        }
        return ViewHolder(view,this)
    }


    class ViewHolder<D>(itemView: View?, val adapter: CommonIndicatorAdapter<D>):AbsRecycleViewHolder<D>(itemView) {
        override fun bindData(data: D?,position: Int) {
            // If isSelected throws, the stack trace is printed and the item is treated as
            // unselected instead of crashing the bind.
            itemView.isSelected = try {
                adapter.isSelected(data)
            }catch (e:Exception){
                e.printStackTrace()
                false
            }
        }
    }

}
