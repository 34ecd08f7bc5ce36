/*
 * Dims an activity by setting the alpha of a black foreground on its decor view. It keeps a stack
 * of levels so nested popups can each push a dim and bring back the one below when they close.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.tormelin.commonlib.utils.LogUtils;

import java.util.Stack;

/**
 * 用来处理对Activity的调暗效果
 *
 */

public class WindowDimmer implements WindowAlphaSetter {

    private Activity activity;

    /**
     * Levels pushed by positive setAlpha calls; the top one is the level on screen.
     */
    private Stack<Integer> alphaStack = new Stack<>();

    public WindowDimmer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setAlpha(int alpha) {
        int shownAlpha = alpha;
        // Alpha 0 pops. With 128 and then 200 pushed, setAlpha(0) shows 128, and a second call
        // empties the stack and shows 0. Alpha 0 on an empty stack pops nothing.
        if (alpha == 0 && !alphaStack.empty()) {
            alphaStack.pop();
            if (!alphaStack.isEmpty()) {
                shownAlpha = alphaStack.peek();
            }
        }

        // A decor view that is not a FrameLayout stays undimmed, though the stack still changes.
        if (activity.getWindow().getDecorView() instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();

            Drawable drawable = frameLayout.getForeground();
            if(drawable == null) {
                drawable = new ColorDrawable(Color.BLACK);
                frameLayout.setForeground(drawable);
            }
            try {
                drawable.setAlpha(shownAlpha);
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
            frameLayout.invalidate();
        }
        // Pushed only after drawing, so a popup's own level is on top until its dismiss pops it.
        if(alpha > 0) {
            alphaStack.push(alpha);
        }
    }
}
