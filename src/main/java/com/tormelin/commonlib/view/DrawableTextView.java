/*
 * Shifts the whole drawing right by half the free width, so the left drawable, its padding and the
 * text appear centred as one block.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose left drawable and text are centred together in the view, instead of the
 * drawable sitting at the left edge.
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Measures the text as one line, so multi-line text gives a width that is too large
            // and usually no shift.
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // For example, a width of 300 px with no padding and 200 px of content gives a shift
            // of 50 px.
            float shift = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            // When the content fills or overflows the space, it is drawn normally with no shift.
            if (shift > 0) {
                canvas.save();
                canvas.translate(shift, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
