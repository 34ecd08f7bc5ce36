/*
 * Clips its children to a rounded rectangle whose corner radius comes from the RoundCorner rRadius
 * attribute, and applies that shape through a view outline set in dispatchDraw.
 */
package com.tormelin.welfare.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import androidx.constraintlayout.widget.ConstraintLayout

import app.welfare.WelfareManager
import com.tormelin.welfare.R

class RoundConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : ConstraintLayout(context, attrs, defStyleAttr) {

    var radius: Float = 0f

    init {
        // A missing attribute leaves radius at 0, which gives square corners; the typed array is
        // recycled once the value is read.
        context.obtainStyledAttributes(attrs, R.styleable.RoundCorner).apply {
            radius = getDimension(R.styleable.RoundCorner_rRadius, 0f)
            recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        clipToOutline = true
        // The outline spans the measured size and passes radius through WelfareManager.toPixels;
        // clipToOutline makes drawing follow this shape.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(
                view: View,
                outline: Outline
            ) {
                outline.setRoundRect(
                    0,
                    0,
                    this@RoundConstraintLayout.measuredWidth,
                    this@RoundConstraintLayout.measuredHeight,
                    WelfareManager.toPixels(radius).toFloat()
                )
            }
        }
    }
}
