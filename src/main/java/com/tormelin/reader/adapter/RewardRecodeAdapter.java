/*
 * Lists reward records in a RecyclerView with a caller-chosen row layout. Each bind writes the
 * record's title, time and amount into the layout's three text views and sets the record as the
 * row's plain tag.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

import reader.changdu.com.reader.R;

/** Reward records; a tap reaches the listener with the record as the view's tag. Rows show title, time and coins. */
public class RewardRecodeAdapter extends AbsRecycleViewAdapter<Response_40017.RewardLog, RewardRecodeAdapter.Holder> {
    /**
     * The layout must provide record_title, record_time and record_cost views.
     */
    private final int layoutId;

    public RewardRecodeAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated through the base adapter's helper with the chosen layout.
        return new Holder(inflateView(layoutId, parent));
    }

    static class Holder extends AbsRecycleViewHolder<Response_40017.RewardLog> {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Response_40017.RewardLog data, int position) {
            // The plain tag is reset on every bind, so a recycled row never keeps an old record.
            itemView.setTag(data);
            ((TextView) itemView.findViewById(R.id.record_title)).setText(data.title);
            ((TextView) itemView.findViewById(R.id.record_time)).setText(data.time);
            ((TextView) itemView.findViewById(R.id.record_cost)).setText(data.money);
        }
    }
}
