package com.tormelin.reader.pay.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import charge.ChargeItemHolder;

/**
 * The coin amounts to buy, two to a row, with the selected one shown selected. When the user has
 * coupons a full-width coupon row (view type 1) follows the amounts: it shows the coupon that
 * applies to the selected amount and opens the coupon choice.
 */
public class ChargeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_COUPON = 1;
    /** The user chose to use no coupon. */
    private static final int NO_COUPON = -1;

    public interface ChargeItemClickListener {
        void onItemClick(View v, Object item, int position);

        void onCouponClick();
    }

    private final List<ChargeItemHolder> items = new ArrayList<>();
    private final List<CouponsData> coupons = new ArrayList<>();
    private ChargeItemClickListener listener;
    private int selectPosition = -1;
    /** The coupon the user chose, or 0 to take the first one that applies. */
    private int chosenCouponId;

    public void setItemClickListener(ChargeItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataArray(List<ChargeItemHolder> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<ChargeItemHolder> getDataArray() {
        return items;
    }

    public ChargeItemHolder getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /** Selects the amount chosen by default (e.g. the server's default item). */
    public void setDefaultSelect(int position) {
        setSelectPosition(position);
    }

    public void setEffectiveCoupons(List<CouponsData> effective) {
        coupons.clear();
        if (effective != null) {
            coupons.addAll(effective);
        }
        notifyDataSetChanged();
    }

    /** Takes the coupon the user chose (its id; -1 for none). */
    public void selectById(int couponId) {
        chosenCouponId = couponId;
        notifyDataSetChanged();
    }

    /** The coupon to pay with for the selected amount; 0 when none applies. */
    public int getCouponId() {
        ChargeItemHolder selected = getItem(selectPosition);
        if (selected == null || selected.chargeItem == null || !selected.chargeItem.canUseCoupon
                || chosenCouponId == NO_COUPON) {
            return 0;
        }
        if (chosenCouponId > 0) {
            return chosenCouponId;
        }
        return coupons.isEmpty() ? 0 : (int) coupons.get(0).id;
    }

    /** 0 while there are no amounts, so a coupon row alone does not count as a filled list. */
    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + (coupons.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_COUPON;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(viewType == TYPE_ITEM ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dp2px(12);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            int position = holder.getBindingAdapterPosition();
            if (viewType == TYPE_COUPON) {
                listener.onCouponClick();
            } else {
                listener.onItemClick(v, getItem(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        if (getItemViewType(position) == TYPE_COUPON) {
            int couponId = getCouponId();
            String name = null;
            for (CouponsData coupon : coupons) {
                if (coupon.id == couponId) {
                    name = coupon.name;
                }
            }
            view.setText(name == null ? "-" : name);
            return;
        }
        ChargeItemHolder item = items.get(position);
        view.setSelected(position == selectPosition);
        view.setText(item.chargeItem.tipStr == null ? item.chargeItem.price : item.chargeItem.price + "\n" + item.chargeItem.tipStr);
    }
}
