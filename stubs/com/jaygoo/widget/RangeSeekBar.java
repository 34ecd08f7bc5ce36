/*
 * Of the library's layout attributes, only rsb_min and rsb_max are read here; its colour, size,
 * mode and step attributes are ignored. So the track stays 2 dp high, the thumb 10 dp in radius,
 * and the colours keep these defaults unless setProgressDefaultColor is called.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for RangeSeekBar (JitPack com.github.Jay-Goo:RangeSeekBar, not served), in its single
 * thumb mode: a track from min to max (0 to 100 unless the layout sets rsb_min and rsb_max) with
 * one thumb the user drags; the listener hears the start, each value and the end of a drag.
 */
public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private final float thumbRadius;
    private float min = 0f;
    private float max = 100f;
    private int progressDefaultColor = 0xFFD7D7D7;
    private int progressColor = 0xFF4BD962;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackHeight = Utils.dp2px(context, 2);
        thumbRadius = Utils.dp2px(context, 10);
        min = attrFloat(context, attrs, "rsb_min", min);
        max = attrFloat(context, attrs, "rsb_max", max);
    }

    /** A float attribute of the layout's app namespace, looked up by name; def when it is not set. */
    private static float attrFloat(Context context, AttributeSet attrs, String name, float def) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getFloat(0, def);
        } finally {
            a.recycle();
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgressDefaultColor(int color) {
        progressDefaultColor = color;
        invalidate();
    }

    /** Moves the thumb to the value (kept within the range) and tells the listener. */
    public void setProgress(float value) {
        leftSeekBar.value = Math.max(min, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.value, max, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        float span = max - min;
        return trackLeft() + (span == 0 ? 0 : (leftSeekBar.value - min) / span) * (trackRight() - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = thumbX();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressDefaultColor);
        canvas.drawRoundRect(trackLeft(), cy - trackHeight / 2, trackRight(), cy + trackHeight / 2, trackHeight, trackHeight, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(trackLeft(), cy - trackHeight / 2, x, cy + trackHeight / 2, trackHeight, trackHeight, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressDefaultColor);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float percent = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - trackLeft()) / width));
        leftSeekBar.value = min + percent * (max - min);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.value, max, true);
        }
    }
}
