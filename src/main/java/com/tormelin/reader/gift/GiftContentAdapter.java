/*
 * Shows the choosable gifts in a RecyclerView with single selection. setGifts hands the list to
 * the base adapter, setSelectedGift replaces the selection with exactly one gift, and
 * GiftViewHolder reads the adapter's selection through isSelected when binding each item. The
 * click listener is registered on the base adapter, and bindItem tags every item view with its
 * gift so the listener can tell which one was tapped.
 */
package com.tormelin.reader.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.beandata.gift.ResponseGift400101;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;

import java.util.Collections;
import java.util.List;

import loader.ImageLoaderFactory;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.GiftChoiceItemLayoutBinding;

public class GiftContentAdapter extends AbsRecycleViewAdapter<ResponseGift400101, GiftContentAdapter.GiftViewHolder> {

    public GiftContentAdapter(Context context) {
        super(context);
    }

    /** Taps on a gift reach listener with the gift under R.id.gift_click_flag. */
    public void setOnGiftClickListener(View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    public void setSelectedGift(ResponseGift400101 gift) {
        // A one-element list, so calling this again replaces the earlier choice rather than adding
        // to it.
        setSelectedItems(Collections.singletonList(gift));
    }

    public List<ResponseGift400101> getSelectedGifts() {
        return getSelectedItems();
    }

    public void setGifts(List<ResponseGift400101> gifts, boolean clearSelection) {
        // clearSelection is passed through, so a caller can refresh the list and keep the current
        // choice.
        setDataArray(gifts, clearSelection);
    }

    @Override
    public void bindItem(GiftViewHolder holder, ResponseGift400101 data, int position, int actualPosition) {
        // Set on every bind before delegating, so a recycled view carries the gift now shown
        // rather than the one it showed before.
        holder.itemView.setTag(R.id.gift_click_flag, data);
        super.bindItem(holder, data, position, actualPosition);
    }

    @NonNull
    @Override
    public GiftContentAdapter.GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the adapter lets each holder query the selection state when it binds.
        return new GiftViewHolder(inflateView(R.layout.gift_choice_item_layout, parent), this);
    }

    public static class GiftViewHolder extends AbsRecycleViewHolder<ResponseGift400101> {

        GiftContentAdapter adapter;

        GiftChoiceItemLayoutBinding binding;

        public GiftViewHolder(View itemView, GiftContentAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            binding = GiftChoiceItemLayoutBinding.bind(itemView);
            // Both drawables have an 8dp corner radius; the second has a thicker 1.5dp red border
            // on a light tint, against 1dp grey on white for the first. Which view state picks the
            // second is decided inside DrawableUtils.createStateDrawable.
            Drawable normal = DrawableUtils.createBorderDrawable(itemView.getContext(),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#e5e5e5"),
                    DensityUtils.dp(1),
                    DensityUtils.dp(8));
            Drawable pressed = DrawableUtils.createBorderDrawable(itemView.getContext(),
                    Color.parseColor("#fff7f7"),
                    Color.parseColor("#ff2122"),
                    DensityUtils.dp(1.5f),
                    DensityUtils.dp(8));
            ViewBackgroundUtil.setBackground(binding.mainRoot, DrawableUtils.createStateDrawable(normal, pressed));
        }

        @Override
        public void bindData(ResponseGift400101 data, int position) {
            binding.getRoot().setTag(R.id.tag_data, data);
            // The selected flag is refreshed on every bind, so after changing the selection the
            // items must be rebound to show it.
            binding.mainRoot.setSelected(adapter.isSelected(data));
            binding.zanIcon.setVisibility(data.isDefault
                    ? View.VISIBLE
                    : View.GONE);
            ImageLoaderFactory.getInstance()
                    .pullForImageView(data.giftIcon, binding.giftIcon);
            binding.fansTv.setText(data.tipStr);
            // TextUtils.isEmpty treats null like "", so a gift without a tip hides the label
            // instead of leaving an empty gap.
            binding.fansTv.setVisibility(!TextUtils.isEmpty(data.tipStr)
                    ? View.VISIBLE
                    : View.GONE);
            binding.text.setText(data.title);
        }
    }
}
