/*
 * Lists purchase records in a RecyclerView using a row layout the caller picks. Each bind fills
 * that layout's title, time and amount views and tags the row with its record for the click
 * listener.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.reader.net.response.GetBuyListResponse;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

import reader.changdu.com.reader.R;

/** Purchase records; a tap reaches the listener with the record under R.id.adapter_data_tag. Rows show title, time and coins. */
public class PayRecodeAdapter extends AbsRecycleViewAdapter<GetBuyListResponse.BuyItem, PayRecodeAdapter.Holder> {
    /**
     * The caller's layout must contain record_title, record_time and record_cost, or binding
     * fails.
     */
    private final int layoutId;

    public PayRecodeAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflateView comes from the base adapter.
        return new Holder(inflateView(layoutId, parent));
    }

    static class Holder extends AbsRecycleViewHolder<GetBuyListResponse.BuyItem> {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(GetBuyListResponse.BuyItem data, int position) {
            // Stored under a keyed tag, so the view's plain tag stays free.
            itemView.setTag(R.id.adapter_data_tag, data);
            ((TextView) itemView.findViewById(R.id.record_title)).setText(data.title);
            ((TextView) itemView.findViewById(R.id.record_time)).setText(data.time);
            ((TextView) itemView.findViewById(R.id.record_cost)).setText(data.money);
        }
    }
}
