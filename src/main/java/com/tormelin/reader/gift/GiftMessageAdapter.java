/*
 * Lists received gift records, each showing the gift icon, the sender's nick and the gift title
 * over a rounded half-transparent background. setRecords and getRecords pass the list to and from
 * the base adapter, and onCreateViewHolder builds each GiftViewHolder with a reference to this
 * adapter. A LinearLayoutManager can be stored through setLayoutManager.
 */
package com.tormelin.reader.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormelin.beandata.gift.ResponseRecord400101;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;

import loader.ImageLoaderFactory;
import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.GiftMessageItemLayoutBinding;

public class GiftMessageAdapter extends AbsRecycleViewAdapter<ResponseRecord400101, GiftMessageAdapter.GiftViewHolder> {

    public GiftMessageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public GiftMessageAdapter.GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftViewHolder(inflateView(R.layout.gift_message_item_layout, parent), this);
    }

    private LinearLayoutManager layoutManager;

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public List<ResponseRecord400101> getRecords() {
        // Returns the base adapter's current list, so the records the screen shows can be read
        // back after setRecords.
        return getDataArray();
    }

    public void setRecords(List<ResponseRecord400101> records) {
        setDataList(records);
    }

    public static class GiftViewHolder extends AbsRecycleViewHolder<ResponseRecord400101> {

        private GiftMessageAdapter adapter;

        private GiftMessageItemLayoutBinding binding;

        /**
         * The parameter named binding is the inflated item View; the field of the same name holds
         * the generated binding made from it.
         */
        public GiftViewHolder(View binding, GiftMessageAdapter adapter) {
            super(binding);
            this.adapter = adapter;
            this.binding = GiftMessageItemLayoutBinding.bind(binding);
            // The background is built once per holder, not per bind, since it doesn't depend on
            // the record.
            GradientDrawable bg = DrawableUtils.createSolidDrawable(binding.getContext(),
                    Color.parseColor("#80000000"),
                    DensityUtils.dp(15));
            ViewBackgroundUtil.setBackground(this.binding.bg, bg);
        }

        @Override
        public void bindData(ResponseRecord400101 data, int position) {
            // Every field is rewritten on each bind, so a recycled row never keeps the previous
            // record's icon or text.
            ImageLoaderFactory.getInstance()
                    .pullForImageView(data.giftIcon, binding.img);
            binding.userName.setText(data.nick);
            binding.giftName.setText(data.giftTitle);
        }
    }
}
