/*
 * Binds each Response_3708.BuyCardInfo to an item_bundle_record row that shows the card's title
 * and expire time.
 */
package com.tormelin.reader.bundle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.beandata.response.Response_3708;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.reader.R;

public class BundleRecordAdapter extends AbsRecycleViewAdapter<Response_3708.BuyCardInfo, BundleRecordAdapter.RecordViewHolder> {

    public BundleRecordAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(inflateView(R.layout.item_bundle_record, parent));
    }

    public static class RecordViewHolder extends AbsRecycleViewHolder<Response_3708.BuyCardInfo> {
        private TextView titleText;
        private TextView expireText;
        /**
         * The two text views are looked up once per holder and reused on every bind.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            expireText = itemView.findViewById(R.id.expire_time);
        }

        @Override
        public void bindData(Response_3708.BuyCardInfo data, int position) {
            titleText.setText(data.title);
            // expireTime is shown exactly as received, with no date formatting.
            expireText.setText(data.expireTime);
        }
    }
}
