/*
 * Lets the first child be dragged downward with ViewDragHelper and then either dismissed or
 * snapped back. onFinishInflate picks the child, onLayout records its resting top, and the drag
 * callback keeps it between that top and one child height below it while reporting progress to the
 * listener. When settling ends with the child a full height down, the hosting activity is
 * finished. computeScroll drives the settle animation frame by frame.
 */
package com.tormelin.commonlib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.tormelin.ActivityResolver;

/**
 * A bottom sheet the user can drag down. Let go further than a third of its height, it slides
 * out and its activity finishes; otherwise it slides back. The listener hears how far it is open.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        /**
         * @param anchorOpenFraction how far the sheet is dragged, as a share of its height
         * @param openFractionScreen the same as a share of the layout's height
         */
        void onSwipeScroll(float anchorOpenFraction, float openFractionScreen);
    }

    private final ViewDragHelper dragHelper;
    private OnSwipeBackListener listener;
    private View content;
    /**
     * Resting top of the content, refreshed on every layout; all drag offsets are measured from
     * it.
     */
    private int contentTop;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == content;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // With top 0 and height 600 the content may sit anywhere from 0 to 600, so upward
                // drags stop at the resting position.
                return Math.max(contentTop, Math.min(top, contentTop + child.getHeight()));
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return child.getHeight();
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                int dragged = top - contentTop;
                if (listener != null && changedView.getHeight() > 0) {
                    // The first value divides by the content height, the second by this layout's
                    // height capped at 1; a 300 px drag of a 600 px sheet in a 1200 px layout
                    // gives 0.5 and 0.25.
                    listener.onSwipeScroll(dragged / (float) changedView.getHeight(),
                            getHeight() > 0 ? Math.min(1f, dragged / (float) getHeight()) : 0f);
                }
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Uses an integer third of the height, so a 600 px sheet closes only past 200 px
                // of drag; the fling velocity plays no part.
                boolean close = releasedChild.getTop() - contentTop > releasedChild.getHeight() / 3;
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), close ? contentTop + releasedChild.getHeight() : contentTop);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Finishes only when settling ends fully closed; a sheet that snapped back leaves
                // the activity open. The activity comes from the context, and nothing happens when
                // there is none.
                if (state == ViewDragHelper.STATE_IDLE && content != null && content.getTop() - contentTop >= content.getHeight()) {
                    Activity activity = ActivityResolver.getActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With no children, content stays null and tryCaptureView never captures anything.
        content = getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null) {
            contentTop = content.getTop();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the moves
        // and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased and asks for another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
