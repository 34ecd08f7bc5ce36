/*
 * A text view that counts down to an end time taken from SystemClock.elapsedRealtime. start sets
 * the end time and runs the tick at once. Each tick redraws the time left and posts itself again
 * until the time is used up, then tells finishListener. Detaching removes the pending tick.
 * Reattaching while running resumes from the same end time, so time spent detached still counts.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.tormelin.commonlib.R;

import java.util.Locale;

/**
 * Shows the time left as HH:MM:SS (with the days in front when there are any), counting down
 * once a second after start, and tells its listener when it reaches zero.
 */
public class CountdownView extends AppCompatTextView {

    /** Ticks and the end of a countdown view V. Implement onTick/onFinish or the onCountdown names. */
    public interface CountdownCallback<V> {
        /**
         * The default methods chain into each other: onTick calls onCountdownTick, and onFinish
         * calls onCountdownFinish, then onCountdownEnd, then onTimeFinish. A listener that
         * overrides any one name in a chain therefore still receives the call.
         */
        default void onTick(V view, long leftMillis) {
            onCountdownTick(view, leftMillis);
        }

        default void onCountdownTick(V view, long leftMillis) {
        }

        default void onFinish(V view) {
            onCountdownFinish(view);
        }

        default void onCountdownFinish(V view) {
            onCountdownEnd(view);
        }

        default void onCountdownEnd(V view) {
            onTimeFinish(view);
        }

        default void onTimeFinish(V view) {
        }

        /** What the listener's own countdown still shows (CustomCountDowView.getLeftTime); 0 when none. */
        default int getLeftTime() {
            return 0;
        }
    }

    public interface CountdownFinishListener<V> {
        void onCountdownFinish(V view);
    }

    private CountdownFinishListener<CountdownView> finishListener;
    /**
     * Based on elapsedRealtime, so changes to the wall clock do not move the end of the countdown.
     */
    private long endTime;
    /**
     * Stays true across detaching, which lets onAttachedToWindow know it should resume.
     */
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                showTime(0);
                if (finishListener != null) {
                    finishListener.onCountdownFinish(CountdownView.this);
                }
                return;
            }
            showTime(left);
            // Waits at most one second, and less near the end: with 2500 ms left, ticks come at
            // 1500 and 500 ms left, then finish 500 ms later.
            postDelayed(this, Math.min(1000L, left));
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
            if (a.hasValue(R.styleable.CountdownView_timeTextColor)) {
                setTextColor(a.getColor(R.styleable.CountdownView_timeTextColor, getCurrentTextColor()));
            }
            if (a.hasValue(R.styleable.CountdownView_timeTextSize)) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CountdownView_timeTextSize, getTextSize()));
            }
            a.recycle();
        }
    }

    public void setOnCountdownEndListener(CountdownFinishListener<CountdownView> listener) {
        this.finishListener = listener;
    }

    /** Counts down from millis. */
    public void start(long millis) {
        // Drops any pending tick, so calling start again does not run two tick chains at once.
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        running = true;
        // Shows the time at once; a millis of zero or less finishes right away and calls the
        // listener.
        tick.run();
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The time left is recomputed from endTime, so the display jumps past the time the view
        // spent detached.
        if (running) {
            removeCallbacks(tick);
            tick.run();
        }
    }

    /**
     * Rounds down to whole seconds: 90061000 ms is 90061 s, giving 1 day, 1 h, 1 min and 1 s,
     * shown as "1d 01:01:01".
     */
    private void showTime(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long h = seconds % 86400 / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        setText(days > 0 ? days + "d " + time : time);
    }
}
