/*
 * Lays out game tasks in two tiers: the first three tasks fill a three-column grid, and all
 * further tasks go into pages of three in a horizontal ViewPager2 with an indicator below.
 * bindData pads short input and splits it into those groups, then feeds the grid adapter, the page
 * adapter and the indicator. A page-change callback registered in onInflated keeps the indicator's
 * selected page in step with swiping. The chosen page survives a rebind because bindData reads it
 * back from the indicator first.
 */
package com.tormelin.welfare.ui

import android.graphics.Color
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.welfare2.TaskEventListener
import com.tormelin.common.ViewStubHolder
import com.tormelin.bookread.common.ReaderViewHelper
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.databinding.PanelTaskPlayGameBinding
import com.tormelin.welfare.ui.adapter.WelfareTaskGameListAdapter
import com.tormelin.welfare.ui.adapter.WelfareTaskGameTopAdapter
import com.tormelin.welfare.ui.view.CommonIndicatorAdapter
import com.tormelin.welfare.ui.view.OnPageChangeCallBack2
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import app.welfare.WelfareManager

class TaskPlayGameViewStubHolder(
    viewStub: ViewStub,
    val callBack: TaskEventListener
) : ViewStubHolder<List<GameTaskInfoVo>>(viewStub) {

    lateinit var bind: PanelTaskPlayGameBinding

    lateinit var indicatorAdapter: CommonIndicatorAdapter<List<GameTaskInfoVo>>

    /**
     * Serves both as the grid's column count and as the size of each pager page.
     */
    val spanCount = 3

    lateinit var gameTopAdapter: WelfareTaskGameTopAdapter

    lateinit var gameListAdapter: WelfareTaskGameListAdapter

    /**
     * Holds a copy of the last bound list, padded with placeholders; the grid and page lists are
     * subList views into it.
     */
    var items: ArrayList<GameTaskInfoVo> = ArrayList<GameTaskInfoVo>(10)

    /**
     * One shared placeholder instance is added as many times as needed to fill the grid.
     */
    val emptyItem = GameTaskInfoVo()

    override fun isDataValid(item: List<GameTaskInfoVo>?): Boolean {
        return !item.isNullOrEmpty()
    }

    override fun onInflated(view: View) {
        bind = PanelTaskPlayGameBinding.bind(view)

        indicatorAdapter = CommonIndicatorAdapter<List<GameTaskInfoVo>>(
            view.context,
            WelfareManager.config.themeColor(),
            Color.parseColor("#e6e6e6"),
            WelfareManager.dpToPx(5f),
            WelfareManager.dpToPx(5f),
            WelfareManager.dpToPx(5f)
        )
        bind.indicator.adapter = indicatorAdapter
        bind.indicator.addItemDecoration(
            SimpleHGapItemDecorator(
                0,
                WelfareManager.dpToPx(5f),
                0
            )
        )
        bind.gameTop.run {
            layoutManager = GridLayoutManager(view.context, spanCount)
            gameTopAdapter = WelfareTaskGameTopAdapter(view.context, callBack)
            adapter = gameTopAdapter
        }

        ReaderViewHelper.setupViewPager(bind.gameList)
        gameListAdapter = WelfareTaskGameListAdapter(view.context, callBack)
        bind.gameList.adapter = gameListAdapter
        bind.gameList.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // This local shadows the constructor's callBack; the adapters created above were built
        // before it and so received the TaskEventListener.
        val callBack = object : OnPageChangeCallBack2() {
            override fun onPageChanged(position: Int) {
                // The indicator marks its selected item by the page's task list, so the page index
                // is first turned back into that list.
                val taskList = getTaskListAt(position)
                indicatorAdapter.setSelectItem(taskList)
                indicatorAdapter.refresh()
            }
        }
        bind.gameList.registerOnPageChangeCallback(callBack)
    }

    private fun getTaskListAt(position: Int): List<GameTaskInfoVo>? {
        // Positions outside the page adapter's current range yield null instead of reaching
        // getItem.
        return if (position in 0 until gameListAdapter.itemCount) {
            gameListAdapter.getItem(position)
        } else {
            null
        }
    }

    override fun bindData(view: View?, items: List<GameTaskInfoVo>?) {
        items ?: return
        var selection = 0
        // Any exception from the indicator leaves the selection at the first page.
        try {
            selection = indicatorAdapter.getSelectPosition()
        } catch (e: Exception) {
            // do nothing
        }
        this.items.clear()

        this.items.addAll(items)
        val levelTasks = this.items
        // top level task list
        val gameTops = ArrayList<GameTaskInfoVo>()
        // subsequent level task lists
        val gameLists = ArrayList<List<GameTaskInfoVo>>()
        var total = levelTasks.size
        val delta = spanCount - total
        // Example: two tasks give delta 1, so one placeholder is added and total becomes 3; the
        // grid then shows two tasks and an empty cell, and no pages exist.
        if (delta > 0) {
            // use empty item to align to the first level
            for (i in 0 until delta) {
                levelTasks.add(emptyItem)
            }
            total += delta
        }

        gameTops.addAll(levelTasks.subList(0, spanCount.coerceAtMost(total)))

        val itemCount = total - spanCount
        if (itemCount > 0) {
            // Example with seven tasks: itemCount is 4, so the loop runs (4 - 1) / 3 + 1 = 2
            // times, giving one page of tasks 3 to 5 and one with task 6 alone; the last page may
            // hold fewer than three.
            for (i in 0 until ((itemCount - 1) / spanCount + 1)) {
                val start = (i + 1) * spanCount
                if (start >= total) {
                    break
                }
                gameLists.add(
                    levelTasks.subList(start, (start + spanCount).coerceAtMost(total))
                )
            }
            bind.gameList.visibility = View.VISIBLE
            bind.indicator.visibility =
                if (gameLists.size > 1) View.VISIBLE else View.GONE
            // The earlier page index is clamped into the new page range, so page 2 of an old list
            // becomes page 0 when only one page remains.
            selection = selection.coerceAtLeast(0).coerceAtMost(gameLists.size - 1)

            gameListAdapter.setDataArray(gameLists)
            bind.gameList.setCurrentItem(selection, false)
            // With a single page the indicator is hidden and gets no selected item.
            val taskList = if (gameLists.size <= 1) {
                null
            } else {
                getTaskListAt(selection)
            }
            indicatorAdapter.setData(gameLists, taskList)
        } else {
            // Three or fewer tasks fit in the grid, so the pager and indicator are hidden.
            bind.gameList.visibility = View.GONE
            bind.indicator.visibility = View.GONE
        }

        gameTopAdapter.setDataArray(gameTops)
    }
}
