/*
 * Backs an AdapterView with its own copy of the welfare items. Each cell is a vertical layout
 * built in code, with an icon ImageView at index 0 and a title TextView at index 1. getView reuses
 * a cell passed in and only rebinds those two children by index, so the build order must stay as
 * it is.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;

/** The new-user welfare items: icon and title per cell. */
public class WelfareGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<WelfareInfoList> items = new ArrayList<>();

    public WelfareGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show up unannounced; null leaves the grid empty. notifyDataSetChanged makes the view ask
     * getCount and getView again.
     */
    public void setWelfareList(List<WelfareInfoList> list) {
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
    public WelfareInfoList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setWelfareList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can only be a cell this method built earlier, so the cast holds as long as
        // the view shows only these cells.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // The icon is a fixed 40dp square, converted to pixels for this screen.
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(DensityUtils.dp2px(40f), DensityUtils.dp2px(40f)));
            TextView title = new TextView(context);
            title.setTextColor(Color.parseColor("#101010"));
            title.setGravity(Gravity.CENTER);
            cell.addView(title);
        }
        WelfareInfoList item = items.get(position);
        // Runs on every call, including reused cells, so a recycled cell gets this item's icon and
        // title.
        ImageLoader.getInstance().pullForImageView(item.imgUrl, (ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(item.title);
        return cell;
    }
}
