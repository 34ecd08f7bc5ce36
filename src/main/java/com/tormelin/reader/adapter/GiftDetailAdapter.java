/*
 * Lists a user's gift coin entries in a RecyclerView. It uses the purchase-record row layout, and
 * each bind writes the entry's title, time and amount into that layout's three text views.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

import java.util.List;

import reader.changdu.com.reader.R;

/** The user's gift coins: title, time and amount of each. */
public class GiftDetailAdapter extends AbsRecycleViewAdapter<Response_10005.GiftItem, GiftDetailAdapter.Holder> {

    public void setGiftItems(List<Response_10005.GiftItem> items) {
        // Hands the list to the base adapter, which holds the data.
        setDataList(items);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Borrows the purchase-record row layout, so it relies on that layout's record_title,
        // record_time and record_cost views.
        return new Holder(inflateView(R.layout.item_buy_record_layout, parent));
    }

    static class Holder extends AbsRecycleViewHolder<Response_10005.GiftItem> {
        Holder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the three views on every bind instead of caching them.
         */
        @Override
        public void bindData(Response_10005.GiftItem data, int position) {
            ((TextView) itemView.findViewById(R.id.record_title)).setText(data.title);
            ((TextView) itemView.findViewById(R.id.record_time)).setText(data.time);
            ((TextView) itemView.findViewById(R.id.record_cost)).setText(data.money);
        }
    }
}
