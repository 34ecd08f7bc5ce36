/*
 * Shows a corner badge from a CornerMarkDto: small text with uneven horizontal padding on a
 * rounded background, colored by the DTO's colors, and hidden when there is no text.
 */
package com.tormelin.welfare.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.welfare.WelfareManager
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.welfare.data.CornerMarkDto

/**
 * 角标
 */
class WelfareConnerMarkView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {

        // The text is 10 sp, with 8 dp start padding, 4 dp end padding and no vertical padding.
        setTextSize(10f)
        val paddingStart = WelfareManager.dpToPx(8f)
        val paddingEnd = WelfareManager.dpToPx(4f)
        setPadding(paddingStart, 0, paddingEnd, 0)
    }

    fun setData(markDto: CornerMarkDto?) {
        // A null DTO or empty text hides the view with GONE, so it takes no space, and nothing
        // else about it changes.
        val isVisible = markDto != null && !TextUtils.isEmpty(markDto.text)
        setVisibility(if (isVisible) VISIBLE else GONE)
        if (isVisible) {
            val topRadius = WelfareManager.dpToPx(5f);
            val bottomLeftRadius = WelfareManager.dpToPx(13f);
            // A null or unparsable background color falls back to a fixed default color, and a bad
            // foreground color falls back to white.
            val backColor = try {
                Color.parseColor(markDto?.backColor)
            } catch (ignore: Exception) {
                Color.parseColor("#FB5A9C")
            }
            val foreColor = try {
                Color.parseColor(markDto?.foreColor)
            } catch (ignore: Throwable) {
                Color.WHITE
            }
            val gradientDrawable = DrawableUtils.create(context, backColor, topRadius)
            //顺序：左上、右上、右下、左下
            gradientDrawable.cornerRadii = floatArrayOf(0f, 0f,  topRadius.toFloat(), topRadius.toFloat(), 0f, 0f, bottomLeftRadius.toFloat() , bottomLeftRadius.toFloat())
            background = gradientDrawable
            setTextColor(foreColor)
            text = markDto?.text
        }
    }
}
