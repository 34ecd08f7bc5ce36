/*
 * Shows each coupon item as a padded full-width text row built in code, with the name and, when
 * there is one, the expiry date on a second line. Whether a row looks usable and chosen comes only
 * from the item's own effective and selected flags, so the caller sets them before handing the
 * list over.
 */
package com.tormelin.reader.pay.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

import coupon.CouponItem;
import reader.changdu.com.reader.R;

/**
 * The coupons to choose from: usable ones first, then the others greyed. Each row carries its
 * item under R.id.tag_data and shows whether it is chosen.
 */
public class CouponDetailAdapter extends AbsRecycleViewAdapter<CouponItem, AbsRecycleViewHolder<CouponItem>> {

    public CouponDetailAdapter() {
        // The base adapter's own selection display is turned off, since each row shows selection
        // from item.selected in bindData.
        setShowSelection(false);
    }

    public void setItems(List<CouponItem> items) {
        setDataList(items);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<CouponItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = DensityUtils.dp2px(12);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AbsRecycleViewHolder<CouponItem>(row) {
            @Override
            public void bindData(CouponItem item, int position) {
                row.setText(item.coupon.expireDate == null ? item.coupon.name : item.coupon.name + "\n" + item.coupon.expireDate);
                row.setEnabled(item.effective);
                row.setSelected(item.selected);
                // Tagging the row with its item lets code that receives the row view, such as a
                // click handler, read the coupon back from it.
                row.setTag(R.id.tag_data, item);
            }
        };
    }
}
