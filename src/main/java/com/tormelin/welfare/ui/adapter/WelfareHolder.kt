package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.tormelin.analytics.TrackingCallback
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder

/**
 * Base for welfare rows. It inflates layoutRes without attaching it to viewGroup, and binding and
 * tracking do nothing unless a subclass overrides them.
 */
abstract class WelfareHolder (
    context: Context?, @LayoutRes layoutRes: Int, viewGroup: ViewGroup? = null
) : AbsRecycleViewHolder<WelfareListItem?>(
    LayoutInflater.from(context).inflate(layoutRes, viewGroup, false)
), TrackingCallback {

    override fun bindData(item: WelfareListItem?, position: Int) {
    }

    override fun onTracked() {
    }

    /** The id of the item bound last (see isSameItem). */
    private var boundId: Int? = null

    /** True when id is that of the item bound last time; id is kept for the next check. */
    fun isSameItem(id: Int): Boolean {
        val same = boundId == id
        boundId = id
        return same
    }

}
