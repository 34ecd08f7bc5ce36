/*
 * Derives a scroll state from scroll-offset changes and touch tracking, and can cap its own
 * height. The first offset change moves idle to dragging, a change with no finger down moves
 * dragging to settling, and every change restarts a 100 ms timer whose expiry sets idle. setState
 * drops repeats, so the listener hears each transition once.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A NestedScrollView that tells whether it is scrolling, with RecyclerView's state constants:
 * dragging when a drag starts, settling while a fling runs, idle once it has stopped.
 */
public class CustomNestedScrollView extends NestedScrollView {
    private static final long IDLE_DELAY = 100;

    private OnScrollStateChangedListener listener;
    private int state = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Reposted on each scroll change, so it only runs once offsets have stayed still for
     * IDLE_DELAY ms.
     */
    private final Runnable idleCheck = () -> setState(RecyclerView.SCROLL_STATE_IDLE);
    /** Whether a finger is currently down on the view. */
    private boolean touching;
    /** The view is at most this tall, in px; 0 for no limit. */
    private int maxHeight;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With maxHeight 600 and a parent size of 800 the limit is 600; an UNSPECIFIED spec
            // carries no usable size, so maxHeight alone is the limit.
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            // Even an EXACTLY spec becomes AT_MOST here, so the view may measure shorter than the
            // parent asked.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Set before super dispatches the event, so a scroll change caused by this event already
        // sees the new touching value.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Settling is reached only from dragging; once settling, a new touch does not return to
        // dragging, and only the idle timer resets the state.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            setState(RecyclerView.SCROLL_STATE_DRAGGING);
        } else if (state == RecyclerView.SCROLL_STATE_DRAGGING && !touching) {
            setState(RecyclerView.SCROLL_STATE_SETTLING);
        }
        // Removing the pending check first keeps just one queued; otherwise an earlier post would
        // report idle in the middle of a scroll.
        removeCallbacks(idleCheck);
        postDelayed(idleCheck, IDLE_DELAY);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onScrollStateChanged(newState);
            }
        }
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(int state);
    }
}
