/*
 * Base holder for one sign-in day cell. A tap goes to the make-up callback for SignMakeUpHolder
 * and to the reward-list callback for every other holder. bind runs the subclass hooks in a fixed
 * order: onBindData, then the title, then updateBackground, and then one of bindSingle, bindDouble
 * or bindQuad, chosen by the cell's span. Subclasses supply the views and fill the reward slots
 * through bindItem or bindItemWithFlag.
 */
package com.tormelin.welfare.ui.adapter.sign

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.welfare.WelfareManager
import com.tormelin.welfare.R
import signdata.SignDayData

/**
 * The adapter's Callback is wrapped as a SignListener before it reaches the base holder.
 */
abstract class SignMultiHolder(
    context: Context?,
    @LayoutRes layoutRes: Int,
    group: ViewGroup? = null,
    listener: WelfareSignAdapter.Callback? = null,
) : SignBaseHolder(
    context,
    layoutRes,
    group,
    listener?.let { WelfareSignAdapter.SignListener.of(it) }
) {
    init {
        itemView.setOnClickListener {
            onItemClick(it)
        }
    }

    private fun onItemClick(v: View) {
        if (this is SignMakeUpHolder) {
            onMakeUpClick(v)
        } else {
            onRewardClick(v)
        }
    }

    fun bindSignData(
        imgView: ImageView,
        nameView: TextView?,
        clientData: SignClientData?,
        downView: View? = null
    ) {
        // A missing reward hides the image, the name and the optional extra view, so unused slots
        // take no space.
        if (clientData == null) {
            imgView.visibility = View.GONE
            nameView?.visibility = View.GONE
            downView?.visibility = View.GONE
            return
        }

        imgView.visibility = View.VISIBLE
        nameView?.visibility = View.VISIBLE
        downView?.visibility = View.VISIBLE

        // For the placeholder, the local icon and string resource are shown. Any other reward
        // loads its remote URL, with 0 as its local resource.
        if (clientData == SignClientData.empty) {
            WelfareManager.loadImage(imgView, clientData.localRes, "")
            nameView?.setText(clientData.localTitle)
        } else {
            WelfareManager.loadImage(imgView, 0, clientData.giftUrl)
            nameView?.text = clientData.name
        }
    }

    private fun bindDate(dayData: SignDayData) {
        if (dayData.isToday) {
            titleView().text =
                itemView.context.getString(R.string.wc_checkin_today_info)

        } else {
            // If days is null, the title ends up empty.
            titleView().text = dayData.dateInfo?.days
        }
    }

    private fun onRewardClick(view: View) {
        // Sends the date's whole reward list, not just the capped list the cell shows. The Boolean
        // result is ignored.
        listener?.onRewardListClick(view, getData()?.dateInfo?.rewardList)
    }

    override fun bind(dayData: SignDayData?, position: Int) {
        // A null day returns early and leaves the views showing whatever they were last bound to.
        if (dayData == null) return
        onBindData(dayData)
        bindDate(dayData)
        updateBackground(dayData)
        // The cell shows one, two or four rewards, by its width in grid columns.
        singleGroup()?.visibility = if (dayData.spanSize < 2) View.VISIBLE else View.GONE
        doubleGroup()?.visibility = if (dayData.spanSize == 2) View.VISIBLE else View.GONE
        quadGroup()?.visibility = if (dayData.spanSize > 2) View.VISIBLE else View.GONE
        // These branches use the same limits as the visibility checks above, so a span of 0 still
        // uses the single layout.
        when {
            dayData.spanSize < 2 -> bindSingle(dayData)
            dayData.spanSize == 2 -> bindDouble(dayData)
            else -> bindQuad(dayData)
        }
    }

    /**
     * 子类可以 override要兼容的逻辑
     */
    open fun onBindData(data: SignDayData) = Unit

    // Open, so a subclass can take over what a make-up tap does.
    open fun onMakeUpClick(view: View) {
        listener?.onMakeUpClick()
    }

    fun bindItem(imgView: ImageView, nameView: TextView?, clientData: SignClientData?) =
        bindSignData(imgView, nameView, clientData)

    /** flag is shown with the reward and hidden without one. */
    fun bindItemWithFlag(imgView: ImageView, nameView: TextView?, clientData: SignClientData?, flag: View) =
        bindSignData(imgView, nameView, clientData, flag)

    open fun updateBackground(data: SignDayData) = Unit

    abstract fun singleGroup(): View?

    abstract fun doubleGroup(): View?

    abstract fun quadGroup(): View?

    abstract fun titleView(): TextView

    abstract fun bindSingle(data: SignDayData)

    abstract fun bindDouble(data: SignDayData)

    abstract fun bindQuad(data: SignDayData)
}
