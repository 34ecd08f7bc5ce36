/*
 * Fills a RecyclerView grid of user-centre buttons. Each cell is built in code as a centred
 * vertical stack of a 28 dp icon over a title, and the anonymous holder binds the button's image
 * and title text straight into those views.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.user.Action_1201;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import imageloader.ImageLoader;

/** The button grid of the user centre: icon, title and, when there is one, the unread count. */
public class BtnItemAdapter extends AbsRecycleViewAdapter<Action_1201.BtnItem, AbsRecycleViewHolder<Action_1201.BtnItem>> {

    public BtnItemAdapter(Context context) {
        super(context);
        // Called in the constructor, before any data arrives.
        setShowSelection(false);
    }

    public void setItems(java.util.List<Action_1201.BtnItem> items) {
        // Hands the list to the base adapter, which owns the data.
        setDataList(items);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<Action_1201.BtnItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Every cell has a fixed 80 dp height and fills its column's width.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(80)));
        ImageView icon = new ImageView(parent.getContext());
        cell.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dp2px(28), DensityUtils.dp2px(28)));
        TextView title = new TextView(parent.getContext());
        cell.addView(title);
        // The anonymous holder keeps the icon and title made in this same call, so binding needs
        // no view lookups.
        return new AbsRecycleViewHolder<Action_1201.BtnItem>(cell) {
            @Override
            public void bindData(Action_1201.BtnItem data, int position) {
                ImageLoader.getInstance().pullForImageView(data.img, icon);
                // The unread count is appended only when it is above zero, e.g. title "Messages"
                // with unRead 3 shows "Messages (3)", and 0 shows just "Messages".
                title.setText(data.unRead > 0 ? data.title + " (" + data.unRead + ")" : data.title);
            }
        };
    }
}
