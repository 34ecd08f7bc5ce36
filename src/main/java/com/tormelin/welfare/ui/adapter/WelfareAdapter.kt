/*
 * Feeds the welfare list's RecyclerView with holders chosen by each item's viewType, and keeps a
 * pool of prebuilt task holders keyed by type. createTaskHolders builds such a pool, putHolders
 * stores it, and assignTasks binds pooled holders ahead of time to the first items of each type
 * once both data and pool are present. onCreateViewHolder then takes task holders from the pool
 * through getTaskHolder before building new ones, and resetState lets the early binding run again
 * after the data changes.
 */
package com.tormelin.welfare.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import androidx.core.util.putAll
import androidx.fragment.app.Fragment
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter

class WelfareAdapter(
    context: Context?,
    val callback: WelfareCallback,
    val fragment: Fragment
) : AbsRecycleViewAdapter<WelfareListItem, WelfareHolder>(context) {

    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_TASK = 1
        const val TYPE_SIGN = 2
        const val TYPE_BANNER = 3
        const val TYPE_TASK_TITLE = 4
        const val TYPE_TASK_EXPAND = 5

        const val TYPE_TASK_11 = 11
        const val TYPE_TASK_12 = 12
        const val TYPE_TASK_13 = 13
        const val TYPE_TASK_14 = 14
        const val TYPE_TASK_15 = 15

        fun getViewType(item: WelfareListItem): Int {
            return item.viewType
        }
    }

    /**
     * Guards assignTasks so the early binding happens once per data set; only resetState clears
     * it.
     */
    var loaded = false
    private val holders = SparseArray<ArrayList<WelfareTaskViewHolder>>()
    /**
     * Per view type, how many pooled holders assignTasks has bound so far; a missing key reads as
     * 0.
     */
    var counts = SparseArray<Int>()

    override fun setDataList(list: List<WelfareListItem>?) {
        super.setDataList(list)
    }

    // Binds pooled task holders to the current items, at most two per view type.
    private fun assignTasks() {
        val size = getDataList()?.size ?: 0
        if(size == 0) return
        if(holders.size() == 0) return
        if(loaded) return
        // Set before the loop, so an exception inside it (swallowed by tryAssignTasks) still
        // blocks further runs until resetState.
        loaded = true

        val target = SparseArray<ArrayList<WelfareTaskViewHolder>>()
        for (i in 0 until size) {
            val item = getDataList()[i]!!
            val key = getViewType(item)
            val count = counts.get(key) ?: 0
            if (count >= 2) {
                continue
            }

            val holderList = holders.get(key)
            if (holderList == null || holderList.size == 0) {
                continue
            }

            // Always takes from the front of the type's pool.
            val holder = holderList.removeAt(0)
            holder.bindData(item, i)

            var list = target.get(key)
            if (list == null) {
                list = ArrayList<WelfareTaskViewHolder>()
                target.put(key, list)
            }
            counts.put(key, count + 1)
            list.add(holder)
        }

        // Bound holders go back to the end of their type's pool. Example: a TYPE_TASK pool
        // [h1,h2,h3,h4] with three TYPE_TASK items binds h1 and h2, skips the third item and
        // leaves [h3,h4,h1,h2], so getTaskHolder hands out the unbound ones first.
        val len = target.size()
        for (i in 0 until len) {
            val key = target.keyAt(i)
            val ls = target.valueAt(i)
            if (ls != null && ls.size > 0) {
                var h = holders.get(key)
                if (h == null) {
                    h = ArrayList<WelfareTaskViewHolder>()
                    target.put(key, h)
                }
                h.addAll(ls)
            }
        }
    }

    fun createTaskHolders(): SparseArray<ArrayList<WelfareTaskViewHolder>> {
        val holderList = SparseArray<ArrayList<WelfareTaskViewHolder>>()

        // Eight holders: one each of types 11 and 14, two of 12 and four of TYPE_TASK. Types 13
        // and 15 get none here, so onCreateViewHolder builds those fresh unless putHolders
        // supplied some.
        intArrayOf(
            TYPE_TASK_11,
            TYPE_TASK_14,
            TYPE_TASK_12, TYPE_TASK_12,
            TYPE_TASK, TYPE_TASK, TYPE_TASK, TYPE_TASK)
            .forEach {
                // A holder whose construction or dispatchState throws is dropped, and the
                // remaining ones are still built.
                runCatching {
                    val viewHolder = WelfareTaskViewHolder(context, callback)
                    viewHolder.dispatchState(it)

                    var list = holderList.get(it)
                    if (list == null) {
                        list = ArrayList<WelfareTaskViewHolder>()
                        holderList.put(it, list)
                    }

                    list.add(viewHolder)
                }
            }

        return holderList
    }

    override fun getItemViewType(i: Int): Int {
        val item = getItem(i)
        return item.viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareHolder {
        return when (viewType) {
            TYPE_TASK_13, TYPE_TASK_15,
            TYPE_TASK_11, TYPE_TASK_12, TYPE_TASK_14, TYPE_TASK,  -> getTaskHolder(viewType) ?: WelfareTaskViewHolder(context, callback)
            TYPE_SIGN -> WelfareSignViewHolder(context, callback, parent)
            TYPE_BANNER -> WelfareBannerHolder(context, callback, fragment)
            TYPE_TASK_TITLE -> WelfareTaskTitleHolder(context)
            TYPE_TASK_EXPAND -> WelfareTaskExpandViewHolder(context, callback)
            else -> DefaultWelfareHolder(context, callback)
        }
    }

    /** After new items: the pooled task holders may be assigned to them again. */
    fun resetState() {
        loaded = false
        counts.clear()
        tryAssignTasks()
    }

    fun tryAssignTasks() {
        // Exceptions from assignTasks are swallowed, so resetState and putHolders never fail
        // because of it.
        runCatching {
            assignTasks()
        }
    }

    fun putHolders(holders: SparseArray<ArrayList<WelfareTaskViewHolder>>) {
        // putAll replaces the pool list of any type that is already present.
        this.holders.putAll(holders)
        tryAssignTasks()
    }

    /**
     * Takes a pooled holder out of the pool, so each is handed to the list once; returns null when
     * the type has none left whose view is free.
     */
    fun getTaskHolder(viewType: Int): WelfareTaskViewHolder? {
        val list = holders.get(viewType)
        list?.removeAll { it.itemView.parent != null }
        if (list != null && list.size != 0) {
            return list.removeAt(0)
        }
        return null
    }
}
