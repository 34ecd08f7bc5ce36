/*
 * Draws one status line under the page: the clock time at the left, a battery outline with a fill
 * just after it, and the reading percent at the right edge. Each setter stores its value and calls
 * invalidate. onDraw then reads those fields with the one shared paint. The time changes only when
 * refreshTime runs, as it does in the constructor.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The bar under the page: the time, the battery level and the reading percent. */
public class StateBannerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float battery = 1f;

    private float percent;

    private String time = "";

    public StateBannerView(Context context) {
        super(context);
        // 12 scaled pixels, so the text follows the system font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        refreshTime();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public float getBattery() {
        return battery;
    }

    /** Battery level from 0 to 1. */
    public void setBattery(float battery) {
        this.battery = battery;
        invalidate();
    }

    /** Reading progress from 0 to 1. */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void refreshTime() {
        time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        invalidate();
    }

    /** As high as its line of text; the width is the one offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one text line, from ascent to descent, plus the vertical padding;
        // resolveSize lets an exact or smaller limit from the parent win.
        int height = (int) Math.ceil(paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline where
        // the glyphs sit centered on the middle of the view.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(time, getPaddingLeft(), y, paint);
        float bw = paint.getTextSize() * 1.8f;
        float bh = paint.getTextSize() * 0.8f;
        // The battery box starts one text size after the time string; with 12-pixel text the box
        // is 21.6 wide and 9.6 high.
        float bx = getPaddingLeft() + paint.measureText(time) + paint.getTextSize();
        float by = (getHeight() - bh) / 2;
        // The style is saved and restored because the same paint also draws both texts.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bx, by, bx + bw, by + bh, paint);
        paint.setStyle(Paint.Style.FILL);
        // The fill is inset by 2 pixels and the battery value is clamped to 0 to 1; at 0.5 with a
        // 21.6-pixel box, it fills (21.6 - 4) * 0.5 = 8.8 pixels.
        canvas.drawRect(bx + 2, by + 2, bx + 2 + (bw - 4) * Math.max(0, Math.min(1, battery)), by + bh - 2, paint);
        paint.setStyle(style);
        // Locale.US keeps the dot as the decimal mark; 0.1234 becomes "12.3%", drawn so it ends at
        // the right padding.
        String p = String.format(Locale.US, "%.1f%%", percent * 100);
        canvas.drawText(p, getWidth() - getPaddingRight() - paint.measureText(p), y, paint);
    }
}
