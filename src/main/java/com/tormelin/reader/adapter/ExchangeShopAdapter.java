/*
 * Fills the points-shop carousel pages built by BasePagerAdapter. Each page is a horizontal row,
 * and bindPageView adds one cell per item on that page, with an 80 dp image over the name and
 * price, sending taps to the base class's item listener.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

import imageloader.ImageLoader;

/** The points shop carousel: each page shows pageSize items side by side, image over name and price. */
public class ExchangeShopAdapter extends BasePagerAdapter<JiFenShopItem> {

    @Override
    protected View createPageView(Context context) {
        // An empty row, filled with cells by bindPageView.
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        return page;
    }

    @Override
    protected void bindPageView(View view, List<JiFenShopItem> pageItems, int page) {
        LinearLayout row = (LinearLayout) view;
        Context context = row.getContext();
        // Creates a new cell for each item on the page.
        for (JiFenShopItem item : pageItems) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(context);
            cell.addView(image, new LinearLayout.LayoutParams(DensityUtils.dp2px(80), DensityUtils.dp2px(80)));
            ImageLoader.getInstance().pullForImageView(item.imgUrl, image);
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            // The name is on the first line and the points price on the second.
            text.setText(item.name + "\n" + item.jiFen);
            cell.addView(text);
            // The listener is read at tap time, so one set after binding still gets the taps, and
            // the captured item is this cell's.
            cell.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item);
                }
            });
            // A zero width with weight 1 splits the row evenly, e.g. three items on a page each
            // get a third of the width.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
