/*
 * Turns ScrollView scroll callbacks into two signals: each scroll change forwards its new vertical
 * offset, and a debounced runnable tracks an idle flag. Each change marks the view busy and
 * restarts a 100 ms timer, and idleCheck marks it idle again only when no change arrives for that
 * long. The status listener hears transitions only, never the same state twice in a row.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and when scrolling stops (idle) or starts.
 */
public class ScrollListenerView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface OnChangeStatusListener {
        void onStatusChange(boolean isIdle);
    }

    private static final long IDLE_DELAY = 100;
    private OnScrollListener scrollListener;
    private OnChangeStatusListener statusListener;
    /**
     * Starts true, so the first scroll reports a change to busy (false) and the end of scrolling
     * reports idle (true).
     */
    private boolean idle = true;
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            setIdle(true);
        }
    };

    public ScrollListenerView(Context context) {
        super(context);
    }

    public ScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnChangeStatusListener(OnChangeStatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
        setIdle(false);
        // Removing the pending check before reposting keeps a single timer alive, so continuous
        // scrolling does not report idle midway.
        removeCallbacks(idleCheck);
        postDelayed(idleCheck, IDLE_DELAY);
    }

    private void setIdle(boolean isIdle) {
        if (idle != isIdle) {
            idle = isIdle;
            if (statusListener != null) {
                statusListener.onStatusChange(isIdle);
            }
        }
    }
}
