/*
 * Shows daily reading task progress as a horizontal row of ladder steps above a progress bar.
 * onInflated sets up the adapter, a ProgressItemDecorator and a horizontal layout manager.
 * bindData fills the adapter, then uses the same decorator's size table to work out, as a
 * percentage, how far along the row the current progress lies. Clicks on a step forward the whole
 * task to the callback.
 */
package com.tormelin.welfare.ui.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.welfare2.WelfareCallback
import com.tormelin.common.ViewStubHolder
import com.tormelin.welfare.data.LadderTaskProgressVo
import com.tormelin.welfare.data.TaskVo
import com.tormelin.welfare.databinding.PanelDailyTaskBinding
import com.tormelin.welfare.ui.view.SimpleHGapItemDecorator
import app.welfare.WelfareManager

class DailyReadTaskProgressViewStubHolder(
    viewStub: ViewStub,
    val callBack: WelfareCallback
) :
    ViewStubHolder<TaskVo>(viewStub), View.OnClickListener {
    lateinit var bind: PanelDailyTaskBinding
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var progressItemDecorator: ProgressItemDecorator
    lateinit var adapter: WelfareTaskProgressAdapter

    override fun isDataValid(vo: TaskVo?): Boolean {
        // A task with a null or empty ladderTaskProgress list is invalid.
        return !vo?.ladderTaskProgress.isNullOrEmpty()
    }

    override fun onInflated(view: View) {
        bind = PanelDailyTaskBinding.bind(view)

        adapter = WelfareTaskProgressAdapter(view.context, callBack)
        adapter.setItemClickListener(this)
        bind.progressList.adapter = adapter

        linearLayoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        progressItemDecorator = ProgressItemDecorator()
        bind.progressList.addItemDecoration(progressItemDecorator)
        bind.progressList.layoutManager = linearLayoutManager
    }

    override fun onClick(view: View?) {
        view ?: return
        // only a task in status 1 reacts to a click
        if (data.taskStatus != 1) {
            return
        }
        callBack.onTaskAction(view, data)
    }

    override fun bindData(
        view: View?,
        data: TaskVo?
    ) {
        data ?: return
        val ladderTaskProgress = data.ladderTaskProgress ?: return
        adapter.setDataArray(ladderTaskProgress)

        val total = ladderTaskProgress.size
        // Total row width in table units; it is zero only when there are no steps, in which case
        // the progress stays 0.
        var unit = progressItemDecorator.getTotalWidth(total)
        var sum = 0

        // stays true when no unfinished step (status 0) is reached
        var finished = true
        // Example: three steps with needValue 10, 30, 60, statuses 1, 0, 0 and taskProgress 20
        // give unit 316 and offsets 53, 105, 105. Step 0 adds 53; step 1 adds min(20 - 10, 20) *
        // 105 / 20 = 52, so sum is 105 and the progress is 105 * 100 / 316 = 33.
        if (unit > 0) {
            for (i in 0 until total) {
                val previous = ladderTaskProgress.getOrNull(i - 1)
                val w = progressItemDecorator.getPositionOffset(i, total)

                val vo: LadderTaskProgressVo? = ladderTaskProgress.getOrNull(i)
                if (vo == null) {
                    break
                }
                if (vo.taskStatus == 0) {
                    // Progress within a step is measured from the previous step's threshold, so
                    // only the share of this step's own span counts.
                    val needValue = vo.needValue - (previous?.needValue ?: 0)
                    sum += (data.taskProgress - (previous?.needValue ?: 0)).coerceAtMost(needValue) * w / needValue
                    finished = false
                    break
                } else {
                    sum += w
                }
            }
            // When no step has status 0 the bar is set full, since the summed offsets alone stop
            // short of the total width (263 of 316 for three steps).
            if (finished) {
                sum = unit
            }
            unit = sum * 100 / unit
        }

        bind.progressLine.progress =
            unit
    }

    class ProgressItemDecorator: RecyclerView.ItemDecoration() {
        /**
         * Reused for every child; its gaps are reset from the table on each getItemOffsets call.
         */
        private val gapDecorator = SimpleHGapItemDecorator(0, 0, 0)

        private val itemSize = 48
        /**
         * The row is picked by step count, one to five, with five or more sharing the last row.
         * Per getTotalWidth, entries 0 and 2 are the outer widths and entry 1 the gap between
         * items. The width methods use them as-is, and getItemOffsets passes them through dpToPx.
         */
        private val segmentTable = arrayOf(
            intArrayOf(134, 0, 134),
            intArrayOf(55, 110, 55),
            intArrayOf(29, 57, 29),
            intArrayOf(15, 31, 15),
            intArrayOf(10, 21, 10),
        )

        fun getPositionOffset(index: Int, total: Int): Int {
            val key = total.coerceAtMost(segmentTable.size) - 1
            val segment = segmentTable[key]
            // The first offset runs from the row start to the middle of step 0; each later one
            // spans one item plus one gap, reaching the next step's middle.
            return if (index == 0) {
                segment[0] + itemSize / 2
            } else {
                itemSize + segment[1]
            }
        }

        fun getTotalWidth(total: Int): Int {
            if (total <= 0) {
                return 0
            }
            val key = total.coerceAtMost(segmentTable.size) - 1
            val segment = segmentTable[key]
            // Example for three steps: 29 + 29 + 48 * 3 + 2 * 57 = 316.
            return segment[0] + segment[2] + itemSize * total + (total - 1) * segment[1]
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapter = parent.adapter ?: return
            val total = adapter.itemCount
            val key = total.coerceAtMost(segmentTable.size) - 1
            val segment = segmentTable[key]
            // Converts the row's table values to pixels, so the drawn gaps keep the same
            // proportions the progress calculation uses.
            gapDecorator.setGaps(
                WelfareManager.dpToPx(segment[0].toFloat()),
                WelfareManager.dpToPx(segment[1].toFloat()),
                WelfareManager.dpToPx(segment[2].toFloat())
            )
            gapDecorator.getItemOffsets(outRect, view, parent, state)
        }
    }
}
