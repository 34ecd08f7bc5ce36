/*
 * Draws the chapter name on one line, cut with an ellipsis at the end when it is wider than the
 * space between the paddings. The percent is only stored for others to read: setPercent does not
 * redraw, and onDraw does not use it.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

/** The line over the page: the chapter name; it keeps the reading percent for the menus. */
public class StatePanelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String chapterName = "";

    private float percent;

    public StatePanelView(Context context) {
        super(context);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String name) {
        // Null becomes empty, so ellipsize and drawText always get a string.
        chapterName = name == null ? "" : name;
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A TextPaint built from the paint measures with the same size and font that drawText
        // uses.
        CharSequence text = TextUtils.ellipsize(chapterName, new android.text.TextPaint(paint), width, TextUtils.TruncateAt.END);
        // The baseline is centered the same way as in the bar under the page.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text.toString(), getPaddingLeft(), y, paint);
    }
}
