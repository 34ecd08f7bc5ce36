/*
 * Pulses a view by scaling it from 1 to 1.08 and back each second, repeating until stop. start
 * stops any earlier pulse first, so one instance runs a single animator.
 */
package com.tormelin.welfare.ui.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/** Lets a button pulse (grow and shrink a little) until stopped. */
class ButtonAnimator {
    private var animator: ObjectAnimator? = null

    fun start(view: View) {
        stop()
        animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f)
        ).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stop() {
        // cancel leaves the view at whatever scale it had reached.
        animator?.cancel()
        animator = null
    }
}
