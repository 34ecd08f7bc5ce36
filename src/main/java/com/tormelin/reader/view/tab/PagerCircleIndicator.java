/*
 * Draws a horizontal row of circleCount dots centred in the view, painting the dot at index
 * current in choiceColor and the others in unChoiceColor. A pager navigator host drives it through
 * onPageSelected, which maps the page position onto a dot and redraws. The scroll, state and
 * attach callbacks do nothing, so the highlight jumps from dot to dot instead of sliding. The
 * count, radius and spacing setters redraw at once.
 */
package com.tormelin.reader.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/** A row of dots centred in the indicator; the dot of the current page has the choice colour. */
public class PagerCircleIndicator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleCount;
    private int radius = 3;
    private int circleSpacing = 8;
    private int choiceColor;
    private int unChoiceColor;
    /**
     * Index of the highlighted dot as set by onPageSelected; it is 0 until the first call.
     */
    private int current;

    public PagerCircleIndicator(Context context) {
        super(context);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /** Distance between the centres of two dots. */
    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        invalidate();
    }

    public void setChoiceColor(int choiceColor) {
        this.choiceColor = choiceColor;
    }

    public void setUnChoiceColor(int unChoiceColor) {
        this.unChoiceColor = unChoiceColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) {
            return;
        }
        // Centres the row on the view. For example, width 100 with three dots and spacing 8 gives
        // startX 50 - 8 = 42, so the dot centres fall at 42, 50 and 58.
        float startX = getWidth() / 2f - (circleCount - 1) * circleSpacing / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == current ? choiceColor : unChoiceColor);
            canvas.drawCircle(startX + i * circleSpacing, y, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Wraps the position onto the dots, so with 3 dots page 7 lights dot 1. With no dots it
        // falls back to 0, which avoids a division by zero.
        current = circleCount > 0 ? position % circleCount : 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
