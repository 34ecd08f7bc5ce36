package com.tormelin.commonlib.taghandler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws a drawable inside a text, centred on the line, with optional space on its sides and a
 * vertical shift. A drawable without bounds gets its intrinsic size.
 */
public class ImageTagSpan extends ReplacementSpan {
    private final Drawable drawable;
    private int leftMargin;
    private int rightMargin;
    private int verticalOffset;

    public ImageTagSpan(Drawable drawable) {
        this.drawable = drawable;
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /** Space on both sides. */
    public void setMargin(int margin) {
        leftMargin = margin;
        rightMargin = margin;
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    /** Moves the drawable down by offset (up when negative). */
    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return leftMargin + bounds.right + rightMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineCenter = y + (fm.descent + fm.ascent) / 2;
        int transY = lineCenter - drawable.getBounds().bottom / 2 + verticalOffset;
        canvas.save();
        canvas.translate(x + leftMargin, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
