/*
 * Builds a book cover in code: a rounded image fills the layout, with a corner mark pinned to the
 * image's top-right corner. setupLayout creates both children during init and positions them with
 * a ConstraintSet. The setters and bind then push an image URL or resource, and a CornerMarkDto,
 * into those children.
 */
package com.tormelin.welfare.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.welfare.WelfareManager
import com.tormelin.welfare.data.BookInfoViewDto
import com.tormelin.welfare.data.CornerMarkDto
import com.changu.imageviewlib.roundimageview.RoundedImageView

/**
 * 书籍封面
 */
class WelfareStoreBookCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var coverImage: RoundedImageView? = null
    private var cornerMark: WelfareConnerMarkView? = null

    init {
        setupLayout()
    }

    private fun setupLayout() {
        val constraintSet = ConstraintSet()
        try {
            coverImage = RoundedImageView(context).apply {
                // Generated ids are needed because ConstraintSet refers to views by id.
                id = View.generateViewId()
                scaleType = ImageView.ScaleType.FIT_XY
                // The 8 dp corner radius is converted to pixels by screen density, so it becomes
                // 16 px at density 2.
                setCornerRadius(8 * context.resources.displayMetrics.density)
            }
            addView(coverImage)

            cornerMark = WelfareConnerMarkView(context).apply {
                id = View.generateViewId()
            }
            addView(cornerMark)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Cloning after both addView calls copies the children's current layout params, and the
        // constraints below are then added before applyTo writes them back.
        constraintSet.clone(this)
        constraintSet.constrainWidth(coverImage!!.id, LayoutParams.MATCH_PARENT)
        constraintSet.constrainHeight(coverImage!!.id, LayoutParams.MATCH_PARENT)
        constraintSet.connect(coverImage!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(coverImage!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

        constraintSet.constrainWidth(cornerMark!!.id, LayoutParams.WRAP_CONTENT)
        constraintSet.constrainHeight(cornerMark!!.id, LayoutParams.WRAP_CONTENT)
        // Matching the mark's top and right edges to the cover's places it in the cover's
        // top-right corner.
        constraintSet.connect(cornerMark!!.id, ConstraintSet.TOP, coverImage!!.id, ConstraintSet.TOP)
        constraintSet.connect(cornerMark!!.id, ConstraintSet.RIGHT, coverImage!!.id, ConstraintSet.RIGHT)

        constraintSet.applyTo(this)
    }

    fun setCoverResource(resource: Int) {
        coverImage!!.setImageResource(resource)
    }

    fun setCoverUrl(url: String?) {
        // Loading is handed to WelfareManager with the configured image settings, and a null url
        // is passed on unchanged.
        WelfareManager.loadImage(coverImage!!, WelfareManager.getConfig().getImageConfig(), url)
    }

    fun setCornerMark(markDto: CornerMarkDto?) {
        cornerMark!!.setData(markDto)
    }

    fun bind(bookInfoViewDto: BookInfoViewDto?) {
        // A null DTO leaves the current cover and mark as they are.
        bookInfoViewDto?.let {
            //设置封面
            setCoverUrl(it.img)

            //设置角标
            setCornerMark(it.cornerMark)
        }
    }


    override fun isInEditMode(): Boolean {
        return true
    }
}
