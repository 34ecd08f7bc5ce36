/*
 * The shared base for grid adapters whose cells show an image above a caption. Subclasses choose
 * the image size through the constructor and say where an item's image url and text come from,
 * while this class owns the list, builds cells and binds them.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;

/** Grid cells of an image (imageWidth x imageHeight dp) above a line of text. */
abstract class ImageTextAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Final and filled only by copying in setData, so callers never share it.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * Given in dp and turned into pixels when each cell is built.
     */
    private final float imageWidth;
    private final float imageHeight;

    /**
     * Sizes are in dp, e.g. 36f becomes 36 dp in pixels for the device.
     */
    ImageTextAdapter(Context context, float imageWidth, float imageHeight) {
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected abstract String imageOf(T item);

    protected abstract String textOf(T item);

    public void setData(List<T> list) {
        // Copies the given list, and null simply empties the grid.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from this adapter's own cells, which are LinearLayouts.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // The image is child 0 and the text child 1, the order binding relies on.
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(DensityUtils.dp2px(imageWidth), DensityUtils.dp2px(imageHeight)));
            TextView text = new TextView(context);
            text.setTextColor(Color.parseColor("#333333"));
            text.setGravity(Gravity.CENTER);
            // Captions stop at two lines.
            text.setMaxLines(2);
            cell.addView(text);
        }
        T item = items.get(position);
        // Loads again on each bind, so a recycled cell shows the new item's image.
        ImageLoader.getInstance().pullForImageView(imageOf(item), (ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(textOf(item));
        return cell;
    }
}
