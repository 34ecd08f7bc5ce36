/*
 * Moves a list's translationY in a CoordinatorLayout through nested vertical scrolls.
 * layoutDependsOn finds the RecyclerView with id welfare_list, and drags shift its offset between
 * minPeek and maxPeek before the list itself scrolls. Each change is reported to listener as a
 * progress fraction and a pixel offset. When a touch scroll stops between the limits and
 * usePeekAmin is set, an ObjectAnimator snaps the list to the nearer limit. While that runs,
 * animaState blocks scrolling and further animations, and the list's layout stays suppressed until
 * onAnimationEnd.
 */
package com.tormelin.welfare.ui.view.behavior

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.welfare.R
import kotlin.jvm.JvmOverloads

// A custom behavior to control the scrollable view
class WelfareBehavior @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : CoordinatorLayout.Behavior<View>(context, attrs), Animator.AnimatorListener{
    /**
     * Enables the snap in onStopNestedScroll; off by default, so a released drag stays where it
     * was left.
     */
    var usePeekAmin = false
    /**
     * translationY bounds in pixels: maxPeek is the lowered (expanded) position, minPeek the
     * raised one.
     */
    var maxPeek = 300f
    var minPeek = 100f
    var targetView : RecyclerView? = null
    /**
     * True from the start of an animation until onAnimationEnd; while set, onNestedPreScroll
     * swallows every scroll.
     */
    private var animaState = false
    /**
     * When false, onNestedPreScroll consumes all dy, so neither the offset nor the list moves.
     */
    var canDrag = true

    interface OrderStatusListener {
        fun onHeaderMove( moveProgress:Float, moveY:Int)
    }
    var listener: OrderStatusListener? = null


    /**
     * Ignored while another animation runs. The behavior is its own listener, so only
     * onAnimationEnd clears animaState and lifts the layout suppression.
     */
    private fun peekViewAnim(view: View, from: Float, to: Float) {
        if (animaState) {
            return
        }
        animaState = true
        targetView?.suppressLayout(true) // suppress layout of the list while the animation runs
        val anim = ObjectAnimator.ofFloat(view, "translationY",
            from,
            to
        )
        anim.duration = ANIM_DURATION
        anim.addListener(this)
        anim.start()
    }


    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val isDepended = dependency.id ==  com.tormelin.welfare.R.id.welfare_list
        if (isDepended){
            targetView = dependency as RecyclerView
        }
        return isDepended

    }

    override fun onAnimationEnd(animation: Animator) {
        animaState = false
        targetView?.suppressLayout(false)
    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    //When translationY changes
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val translationY = dependency.translationY
        val move = translationY - minPeek
        // Example with minPeek 100 and maxPeek 300: translationY 200 gives move 100 and progress
        // 0.5; offsets below minPeek give negative values.
        val progress = move / (1f * maxPeek - minPeek)
        listener?.onHeaderMove(progress, move.toInt())
        return true
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Only vertical scrolls are handled
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    /**
     * Positive dy raises the list toward minPeek and consumes all of dy, so the list only scrolls
     * once it sits at minPeek. Negative dy lowers it toward maxPeek, but only while the list is
     * scrolled to its top.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!canDrag){
            consumed[1] = consumed[1] + dy
            return
        }
        if (animaState) {
            consumed[1] = consumed[1] + dy
            return
        }
        if (dy>0){
            val translationY = target.translationY
            if (translationY>minPeek){
                // Example: translationY 150 with dy 80 would give 70, so the offset is clamped to
                // minPeek 100 and dy is still fully consumed.
                if (translationY-dy>minPeek){
                    target.translationY = translationY-dy
                    consumed[1] = consumed[1] + dy
                }else{
                    target.translationY = minPeek
                    consumed[1] = consumed[1] + dy
                }
            }
        }else{
            val recyclerView = target as? RecyclerView
            if (recyclerView!=null){
                if (recyclerView.computeVerticalScrollOffset()<=0&&target.translationY<maxPeek){
                    if (target.translationY-dy>maxPeek){
                        target.translationY = maxPeek
                    }else{
                        target.translationY =  target.translationY-dy
                        consumed[1] = consumed[1]+dy
                    }
                    // consume to sync target's offset
                }
            }
        }
    }

    /**
     * Snaps only after touch scrolls and only when the offset lies strictly between the limits.
     * With 100 and 300 the midpoint is 200: 250 animates to 300, while 200 or 180 animates to 100.
     */
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        if (!usePeekAmin) {
            return
        }
        if (type != ViewCompat.TYPE_TOUCH) {
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        val targetY = target.translationY
        val targetMax = maxPeek
        if (targetY>=targetMax){
            return
        }
        if (targetY<=minPeek){
            return
        }
        if (targetY>(targetMax+minPeek)/2f){
            peekViewAnim(target,targetY,targetMax)
        }else {
            peekViewAnim(target,targetY,minPeek)
        }
    }

    /**
     * Jumps or animates the list to maxPeek or minPeek; an animated call is dropped while another
     * animation runs.
     */
    fun setExpanded(expand:Boolean,animation:Boolean){
        val targetView = targetView ?: return
        if (animation){
            peekViewAnim(targetView,targetView.translationY,if (expand)maxPeek else minPeek)
        }else{
            if (expand){
                targetView.translationY = maxPeek
            }else{
                targetView.translationY = minPeek
            }
        }
    }


    companion object {
        const val ANIM_DURATION = 200L
        const val ALPHA_SPEED = 300.0f
        const val SCALE_PERCENT = 0.15f
    }

}
