/*
 * Backs the lottery prize grid in a RecyclerView. Each holder builds one full-cell ImageView that
 * shows the prize image and draws a coloured background while selected. reset redraws all cells,
 * clearing every highlight, and indexOf finds a prize's cell position.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.beandata.credit.Response_40048_Items;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;


import imageloader.ImageLoader;

/**
 * The prizes of the lottery grid. Each cell's holder is its view's tag; the spin highlights a
 * cell through the holder's selectedView.
 */
public class LotteryAdapter extends AbsRecyclerAdapter<Response_40048_Items, LotteryAdapter.ViewHolder> {

    public LotteryAdapter(Context context) {
        super(context);
    }

    public int indexOf(Response_40048_Items item) {
        // Uses the list's equals-based indexOf, so a prize not in the list gives -1.
        return getDataList().indexOf(item);
    }

    /** Redraws every cell without a highlight. */
    public void reset() {
        // Works because each bind starts by clearing the selected state.
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // Every cell is 80 dp high and fills its column's width.
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(80)));
        return new ViewHolder(cell);
    }

    public static class ViewHolder extends AbsRecyclerAdapter.AbsViewHolder<Response_40048_Items> {
        /**
         * Public so the spin code can select and unselect the highlight directly.
         */
        public final ImageView selectedView;

        ViewHolder(FrameLayout cell) {
            super(cell);
            selectedView = new ImageView(cell.getContext());
            selectedView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The colour drawable is registered only for the selected state, so unselected cells
            // show no background.
            StateListDrawable highlight = new StateListDrawable();
            // The translucent colour is drawn only while the view is selected.
            highlight.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x66FFC107));
            selectedView.setBackground(highlight);
            cell.addView(selectedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void bindData(Response_40048_Items item) {
            // Cleared first, so a recycled cell does not carry over the last spin's highlight.
            selectedView.setSelected(false);
            // The prize image goes into the same view whose background is the highlight.
            ImageLoader.getInstance().pullForImageView(item.imgSrc, selectedView);
        }
    }
}
