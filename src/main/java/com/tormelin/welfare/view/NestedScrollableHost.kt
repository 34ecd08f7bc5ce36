package com.tormelin.welfare.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * Layout to wrap a scrollable component inside a ViewPager2, so that pages of ViewPager2 can have
 * nested scrollable elements that scroll in the same direction as ViewPager2.
 * The scrollable element needs to be the immediate and only child of this host layout.
 */
class NestedScrollableHost : FrameLayout {
    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f
    private var viewPager: ViewPager2? = null

    constructor(context: Context) : super(context) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private inline val child: View? get() = if (childCount > 0) getChildAt(0) else null
    private inline val parentViewPager: ViewPager2?
        get() {
            if (null != viewPager) {
                return viewPager
            }
            // Walks up the ancestors to the nearest ViewPager2 and yields null if there is none.
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    /**
     * Pager input is re-enabled on UP or CANCEL before the event is passed on, so a gesture that
     * disabled it never leaves the pager locked, even if a child consumes the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if ((ev?.action == MotionEvent.ACTION_UP) || (ev?.action == MotionEvent.ACTION_CANCEL)) {
            parentViewPager?.isUserInputEnabled = true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * This method only adjusts the parents' state and always returns the default result, so this
     * host never steals the gesture itself.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleInterceptTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The sign is flipped because a finger moving right (delta +30) scrolls content toward its
        // start, which is canScroll direction -1. Orientation 0 and 1 match the pager's horizontal
        // and vertical values; any other value throws.
        val direction = -sign(delta).toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        parentViewPager?.let {
            val orientation = it.orientation

            // Early return if child can't scroll in same direction as parent
            if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
                parentViewPager?.isUserInputEnabled = true
                return
            }

            if (ev.action == MotionEvent.ACTION_DOWN) {
                downX = ev.x
                downY = ev.y
                // On DOWN the gesture is claimed for the child, and MOVE decides later whether to
                // give it back.
                parent.requestDisallowInterceptTouchEvent(true)
                parentViewPager?.isUserInputEnabled = false
            } else if (ev.action == MotionEvent.ACTION_MOVE) {
                val dx = ev.x - downX
                val dy = ev.y - downY
                val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // movement along the pager's own axis counts at half
                val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
                val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f
                // Below the touch slop on both axes nothing changes, so the claim made on DOWN
                // still holds.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    // True when the dominant axis is across the pager. Example: on a horizontal
                    // pager, dx 40 and dy 25 scale to 20 and 25, so the gesture counts as
                    // vertical.
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                        parentViewPager?.isUserInputEnabled = true
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                            // Child can scroll, disallow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(true)
                            parentViewPager?.isUserInputEnabled = false
                        } else {
                            // Child cannot scroll, allow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(false)
                            parentViewPager?.isUserInputEnabled = true
                        }
                    }
                }
            }
        }
    }
}
