/*
 * Lets a ConstraintLayout be dragged by the finger and reports short touches as clicks through
 * DragViewListener. ACTION_DOWN records the view's position and the raw screen touch point.
 * ACTION_MOVE places the view by the finger's offset from that point. ACTION_UP fires the listener
 * when the touch lasted less than CLICK_TIME_LIMIT. The attach and detach methods add the view to,
 * or remove it from, a given container or the activity's content frame.
 */
package com.tormelin.welfare.widget

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

/**
 * 可拖拽的ConstraintLayout
 */
class DraggingConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var dragViewListener: DragViewListener? = null;
    var marginLeft: Int = 0
    var bottomMargin: Int = 0
    /**
     * Top limit for vertical dragging, which is also subtracted once more in the bottom limit; it
     * stays zero until a caller sets it.
     */
    var mStatusBarHeight = 0;
    private var downX: Float = 0f;//按下时视图的X坐标
    private var downY: Float = 0f;//按下时视图的Y坐标
    private var downRawX: Float = 0f;//手指按下点在屏幕上的绝对位置
    private var downRawY: Float = 0f;//手指按下点在屏幕上的绝对位置
    private var downTime: Long = 0;
    /**
     * Read once from the system display metrics when the view is built, so later display size
     * changes are not picked up.
     */
    private var screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmField
    var draggableX: Boolean = true;

    @JvmField
    var draggableY: Boolean = true;

    init {
        init(context)
    }

    private fun init(context: Context) {
        // A clickable view makes View.onTouchEvent return true, so this view keeps receiving the
        // MOVE and UP events of a gesture that starts on it.
        isClickable = true;
    }

    private fun findContentFrame(activity: Activity?): FrameLayout? {
        if (activity == null)
            return null

        return try {
            val decor = activity.window.decorView
            // A failed lookup or cast ends in the catch and yields null, so callers only need a
            // null check.
            val container = decor.findViewById(android.R.id.content) as FrameLayout?
            container
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    fun attachToContainer(container: ViewGroup) {
        if (this.parent == container)
            return

        // A view can have only one parent, so it is taken out of any current parent before being
        // added here.
        this.removeFromParent()
        container.addView(this)
    }

    fun attachToActivity(activity: Activity) {
        val container = findContentFrame(activity)
        if (container != null) {
            // Adding is skipped when the view is already in a window, which keeps it from being
            // given a second parent.
            if (!ViewCompat.isAttachedToWindow(this)) {
                container.addView(this)
            }
        }
    }

    fun removeFromParent() {
        val parentView = this.parent
        if (parentView is ViewGroup) {
            parentView.removeView(this)
        }
    }

    fun detachFromActivity(activity: Activity) {
        val container = findContentFrame(activity)
        if (container != null) {
            if (ViewCompat.isAttachedToWindow(this)) {
                container.removeView(this)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            //按下
            MotionEvent.ACTION_DOWN -> {
                recordDownEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                moveView(event)
            }

            MotionEvent.ACTION_UP -> {
                if (isQuickClick()) {
                    performDragClick()
                }
            }
        }
        // Because init made the view clickable, super returns true here and the view claims the
        // whole gesture.
        return super.onTouchEvent(event)
    }

    private fun recordDownEvent(event: MotionEvent) {
        downX = x;
        downY = y;
        downRawX = event.rawX;
        downRawY = event.rawY;
        downTime = System.currentTimeMillis();
    }

    private fun moveView(event: MotionEvent) {
        if (draggableX) {
            // Raw screen coordinates are used because the view itself moves under the finger; for
            // example, downX 100, downRawX 300 and rawX 340 give x 140.
            var moveX = downX + event.rawX - downRawX;
            x = moveX;
        }

        if (draggableY) {
            var moveY = downY + event.rawY - downRawY;
            if (moveY < mStatusBarHeight) {
                moveY = mStatusBarHeight.toFloat();
            }
            // Bottom limit: with screenHeight 2000, height 200 and mStatusBarHeight 50, maxY is
            // 2000 - 250 = 1750.
            val maxY = screenHeight - (height + mStatusBarHeight);
            if (moveY > maxY) {
                moveY = maxY.toFloat();
            }
            y = moveY;
        }
    }

    protected fun performDragClick() {
        if (this.dragViewListener != null) {
            this.dragViewListener?.onClick(this)
        }
    }

    protected fun isQuickClick(): Boolean {
        // Only the time elapsed since ACTION_DOWN is compared against the 150 ms limit.
        return (System.currentTimeMillis() - downTime < CLICK_TIME_LIMIT);
    }

    interface DragViewListener {
        fun onClick(v: View);
    }

    companion object {
        private const val CLICK_TIME_LIMIT: Int = 150; //点击限制时间，此时间内的拖动会被判断为click调用click事件
    }

}
