package com.tormelin.reader.view.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

/**
 * Carousel look: the centre item at full size, the others shrunk by their distance from the
 * centre and drawn closer to it so that they overlap.
 */
public class CarouselItemEffect implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = (float) (2 * (2 * -Math.atan(Math.abs(itemPositionToCenterDiff) + 1.0) / Math.PI + 1));
        float translate;
        if (orientation == RecyclerView.VERTICAL) {
            translate = Math.signum(itemPositionToCenterDiff) * child.getMeasuredHeight() * (1 - scale) / 2f;
            return new ItemTransformation(scale, scale, 0, -translate);
        }
        translate = Math.signum(itemPositionToCenterDiff) * child.getMeasuredWidth() * (1 - scale) / 2f;
        return new ItemTransformation(scale, scale, -translate, 0);
    }
}
