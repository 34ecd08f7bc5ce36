/*
 * A text view that animates the first number of its text toward the first number of a target
 * string. setRollingText stores both strings and shows the text. startRolling parses the numbers
 * and runs an 800 ms animator whose frames rebuild the target's surrounding text around the
 * current value. finishRolling ends on the exact target text and calls the callback, and stop
 * drops any running animator before new text is set or when focus is lost.
 */
package com.tormelin.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a price and can roll its number to a target price: startRolling counts the number from
 * the shown value to the target's, then shows the target text and tells the ScrollEndCallBack.
 */
public class RollingTextView extends AppCompatTextView {

    public interface ScrollEndCallBack {
        void onScrollEnd();
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d+)?");
    private static final long DURATION = 800;
    private String text;
    private String target;
    private ValueAnimator animator;
    private ScrollEndCallBack scrollEndCallBack;

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEndCallBack(ScrollEndCallBack callBack) {
        this.scrollEndCallBack = callBack;
    }

    /** Shows text; target (null for none) is where a later startRolling goes. */
    public void setRollingText(String text, String target) {
        stop();
        this.text = text;
        this.target = target;
        setText(text);
    }

    /**
     * Focus lost stops rolling. Returns true while a roll is under way (nothing else to do),
     * false otherwise.
     */
    public boolean applyFocus(boolean focused) {
        if (!focused) {
            stop();
            return false;
        }
        return animator != null && animator.isRunning();
    }

    public void startRolling() {
        // There is nothing to roll when there is no target or when it equals the shown text. A
        // null text becomes empty below and so has no number.
        if (TextUtils.isEmpty(target) || target.equals(text)) {
            return;
        }
        final Matcher from = NUMBER.matcher(text == null ? "" : text);
        final Matcher to = NUMBER.matcher(target);
        // If either side has no number, the target is shown at once and the callback is still
        // called.
        if (!from.find() || !to.find()) {
            finishRolling();
            return;
        }
        final float start = Float.parseFloat(from.group());
        final float end = Float.parseFloat(to.group());
        // Decimals follow the target. From "$9.9" to "$19.90" gives start 9.9, end 19.9, two
        // decimals, prefix "$" and no suffix, so frames read like "$14.37".
        final int decimals = to.group().contains(".") ? to.group().length() - to.group().indexOf('.') - 1 : 0;
        final String prefix = target.substring(0, to.start());
        final String suffix = target.substring(to.end());
        stop();
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                setText(prefix + String.format(Locale.ENGLISH, "%." + decimals + "f", value) + suffix);
                if (animation.getAnimatedFraction() >= 1f) {
                    finishRolling();
                }
            }
        });
        animator.start();
    }

    private void finishRolling() {
        text = target;
        setText(target);
        if (scrollEndCallBack != null) {
            scrollEndCallBack.onScrollEnd();
        }
    }

    private void stop() {
        if (animator != null) {
            // Listeners are removed first so a replaced roll can no longer call finishRolling.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
