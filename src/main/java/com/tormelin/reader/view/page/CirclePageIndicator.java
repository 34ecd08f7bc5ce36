/*
 * Draws a centred row of dots for a ViewPager's pages and repaints when the pager reports a newly
 * selected page. setViewPager moves the listener from any earlier pager and takes the new pager's
 * current page. The page count is read from the adapter on each draw.
 */
package com.tormelin.reader.view.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Dots under a ViewPager, one per page, with the current page's dot in white. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels; dot centres lie four radii apart.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        // Nothing is drawn for zero pages or one page.
        if (count <= 1) {
            return;
        }
        float spacing = radius * 4;
        // Centres the row: 3 dots with a 6px radius are 24px apart, so in a 200px-wide view the
        // first dot sits at 100 - 24 = 76.
        float startX = getWidth() / 2f - (count - 1) * spacing / 2f;
        for (int i = 0; i < count; i++) {
            // The modulo keeps an index past the last page inside the row, e.g. page 5 of 3 lights
            // dot 2.
            paint.setColor(i == current % count ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(startX + i * spacing, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
