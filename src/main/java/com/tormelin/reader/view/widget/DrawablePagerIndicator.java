/*
 * The host navigator hands in title positions through onPositionDataProvide. Each onPageScrolled
 * call then blends the left and right edges between the current and the next title and redraws.
 * onDraw pins the drawable to the bottom of the view between those edges. Page selection and
 * scroll-state callbacks are ignored, so the edges move only on scroll events.
 */
package com.tormelin.reader.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Tab indicator that draws a drawable under the current title and slides it along as the pager
 * scrolls. Mode 0 stretches it over the title less xOffset on each side; any other mode keeps
 * the drawable's own width (or the title's when it has none), centred under the title.
 */
public class DrawablePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;

    /**
     * Mode and xOffset are read only inside onPageScrolled, so a change shows at the next scroll.
     */
    private int mode = MODE_MATCH_EDGE;
    private float xOffset;
    private Drawable drawable;
    private List<PositionData> positions;
    private float left;
    private float right;

    public DrawablePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setDrawableRes(int resId) {
        drawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    private float start(PositionData data) {
        // Edge matching is also the fallback when there is no drawable or it reports no width. For
        // example, a title spanning 100..200 with xOffset 20 gives 120..180. In the other mode, a
        // 30-wide drawable under centre 150 spans 135..165.
        if (mode == MODE_MATCH_EDGE || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return data.mLeft + xOffset;
        }
        return data.horizontalCenter() - drawable.getIntrinsicWidth() / 2f;
    }

    private float end(PositionData data) {
        if (mode == MODE_MATCH_EDGE || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return data.mRight - xOffset;
        }
        return data.horizontalCenter() + drawable.getIntrinsicWidth() / 2f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Clamping keeps both indexes inside the list. On the last title, current and next are the
        // same entry, so the edges stay put.
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        // Linear blend by positionOffset: a start of 10 at the current title and 110 at the next,
        // with offset 0.25, gives left 35.
        left = start(current) + (start(next) - start(current)) * positionOffset;
        right = end(current) + (end(next) - end(current)) * positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a scroll has moved the edges apart, since both start at 0.
        if (drawable == null || right <= left) {
            return;
        }
        // Uses the drawable's own height capped at the view height, or the full height when it
        // reports none, and aligns it with the bottom edge.
        int height = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), getHeight()) : getHeight();
        drawable.setBounds((int) left, getHeight() - height, (int) right, getHeight());
        drawable.draw(canvas);
    }
}
