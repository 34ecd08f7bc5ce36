/*
 * Builds the read-end header from an inflated layout: a layered tinted background, two rounded
 * white cards and a reward group handled by AddChapterRewardViewHolder. The store card sets the
 * show-store flag in AppSettings and opens MainActivity; the comment card opens
 * BookCommentActivity for this bookId. Response data arrives through setEndData, which also fills
 * the book remark and the reward group, or through setEndDataOnly, which only stores it in
 * endData.
 */
package com.tormelin.readEnd

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import com.tormelin.beandata.readend.Response145
import com.tormelin.commonlib.common.ColorUtils
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.utils.AppSettings
import com.tormelin.reader.activity.BookCommentActivity
import com.tormelin.reader.activity.MainActivity
import util.DensityUtil
import reader.changdu.com.reader.databinding.ReadEndHeaderLayoutBinding

internal class ReadEndHeaderView(context: Activity, bookId: String) {
    val activity: Activity = context
    /**
     * Inflated with the activity's own inflater and no parent; root2 exposes the result for the
     * caller to attach.
     */
    private val binding = ReadEndHeaderLayoutBinding.inflate(activity.layoutInflater)
    private val bookId: String = bookId
    var endData: Response145? = null
        private set
    val root2: View
        get() = binding.root
    private var rewardHolder = AddChapterRewardViewHolder(binding.addChapterGroup, bookId)

    init {
        // bgMask fades from transparent white to opaque #F8F9FC from top to bottom. Drawn above
        // bgGradient's horizontal tint in the LayerDrawable below, it blends the header into that
        // color at its bottom edge.
        val bgMask = DrawableUtils.createGradient(
            binding.bgView.context, intArrayOf(
                ColorUtils.withAlpha(Color.WHITE, 0f),
                ColorUtils.withAlpha(Color.parseColor("#F8F9FC"), 1f)
            ), GradientDrawable.Orientation.TOP_BOTTOM
        )
        val bgGradient = DrawableUtils.createGradient(
            binding.bgView.context, intArrayOf(
                ColorUtils.withAlpha(Color.parseColor("#e8f0ff"), 1f),
                ColorUtils.withAlpha(Color.parseColor("#fbebff"), 1f)
            ), GradientDrawable.Orientation.LEFT_RIGHT
        )
        binding.bgView.background = LayerDrawable(arrayOf(bgGradient, bgMask))
        binding.commentGroup.background = DrawableUtils.createRoundRect(
            binding.commentGroup.context, Color.WHITE, DensityUtil.dp2px(20f)
        )
        binding.storeGroup.background = DrawableUtils.createRoundRect(
            binding.storeGroup.context, Color.WHITE, DensityUtil.dp2px(20f)
        )

        binding.storeGroup.setOnClickListener(this::onStoreClick)
        binding.commentGroup.setOnClickListener(this::onCommentClick)
    }

    fun setEndData(c: Response145?) {
        this.endData = c
        // A null value is stored but leaves the shown remark and reward views as they were.
        val endData = this.endData ?: return
        binding.bookStatus.text = endData.bookRemark
        rewardHolder.bindData(endData)
    }

    /**
     * 只保存数据，不更新视图
     */
    fun setEndDataOnly(c: Response145?) {
        this.endData = c
    }

    private fun onStoreClick(view: View) {
        AppSettings.getInstance().isShowStore = true
        MainActivity.launch(activity)
    }

    private fun onCommentClick(view: View) {
        BookCommentActivity.start(activity, this.bookId)
    }
}
