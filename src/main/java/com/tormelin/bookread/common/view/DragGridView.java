package com.tormelin.bookread.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/** A grid whose items may be dragged to reorder; dragging can be turned off. */
public class DragGridView extends GridView {

    private boolean canDrag = true;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanDrag(boolean canDrag) {
        if (canDrag && !this.canDrag) {
            setLongClickable(true);
        }
        this.canDrag = canDrag;
    }

    /** Without dragging, a long press does not start moving an item. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            setLongClickable(false);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
