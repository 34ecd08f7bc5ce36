/*
 * Builds one padded text row per coupon, showing the name and the expiry date when known. The
 * enabled or greyed look is the same for every row of a list and is chosen by the subclass through
 * isUsable. Each page given to addItems is appended after the rows already held.
 */
package com.tormelin.reader.pay.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/** A list of the user's coupons, page after page: what each gives and until when. */
abstract class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CouponsData> coupons = new ArrayList<>();

    public void addItems(List<CouponsData> items) {
        // The start is taken before adding, so the notified range covers just the new rows: 10
        // held plus a page of 5 notifies positions 10 to 14.
        int start = coupons.size();
        // items must not be null, because ArrayList.addAll throws NullPointerException on null.
        coupons.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** Whether the coupons of this list can still be used (the others are greyed). */
    protected abstract boolean isUsable();

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = DensityUtils.dp2px(12);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The enabled state is set once, when the row is created, because it is the same for every
        // coupon of this list; binding never changes it.
        view.setEnabled(isUsable());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CouponsData coupon = coupons.get(position);
        ((TextView) holder.itemView).setText(coupon.expireDate == null ? coupon.name : coupon.name + "\n" + coupon.expireDate);
    }
}
