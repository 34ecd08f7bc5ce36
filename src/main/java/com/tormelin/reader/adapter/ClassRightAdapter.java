package com.tormelin.reader.adapter;

import android.view.View;

import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.classify.ClassifyItemData;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;

import java.util.List;

import reader.changdu.com.reader.R;

/**
 * The categories of the selected group in the category grid. Each item view carries its
 * category as tag and its analytics position (the group's) under R.id.item_position.
 */
public class ClassRightAdapter extends BaseAdapter<ClassifyItemData> {
    private View.OnClickListener itemClickListener;
    private String trackPosition;
    /** The store channel of the page. */
    private Response140.ChannelDto channel;

    public ClassRightAdapter(List<ClassifyItemData> data, int layoutId) {
        super(data, layoutId);
    }

    public void setChannel(Response140.ChannelDto channel) {
        this.channel = channel;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTrackPosition(String trackPosition) {
        this.trackPosition = trackPosition;
    }

    /** Drops the items and the listener when the page goes away. */
    public void release() {
        itemClickListener = null;
        items.clear();
    }

    @Override
    protected void onBindData(BaseHolder holder, ClassifyItemData item, int position) {
        holder.setText(R.id.name, item.name);
        holder.getItemView().setTag(item);
        holder.getItemView().setTag(R.id.item_position, trackPosition);
        holder.getItemView().setOnClickListener(itemClickListener);
    }
}
