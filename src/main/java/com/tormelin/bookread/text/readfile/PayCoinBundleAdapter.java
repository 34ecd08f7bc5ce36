package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin packs of a pay page. Marker items stand for slots that are not packs: an empty slot,
 * a hidden one, a placeholder that fills a row, and the entry to the shop.
 */
public class PayCoinBundleAdapter extends RecyclerView.Adapter<PayCoinBundleAdapter.ItemHolder> {

    public static final RechargeMixingAreaVo TYPE_EMPTY = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo TYPE_HIDDEN = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo TYPE_PLACEHOLDER = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo PLACEHOLDER_ITEM = TYPE_PLACEHOLDER;
    public static final RechargeMixingAreaVo SHOP_ENTRY_ITEM = new RechargeMixingAreaVo();

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public RechargeMixingAreaVo item;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;

    private final HolderListeners.HolderListener<RechargeMixingAreaVo, ItemHolder> listener;

    private final List<RechargeMixingAreaVo> items = new ArrayList<>();

    /** Ticks of the packs' offer countdowns. */
    private CountdownView.CountdownCallback<CustomCountDowView> countdownCallback;

    public PayCoinBundleAdapter(Context context, HolderListeners.HolderListener<RechargeMixingAreaVo, ItemHolder> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setDataArray(List<RechargeMixingAreaVo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<RechargeMixingAreaVo> list) {
        setDataArray(list);
    }

    public RechargeMixingAreaVo getItem(int position) {
        return items.get(position);
    }

    /** The shop entry and items without a pack of their own take a whole row. */
    public boolean isFullSpan(RechargeMixingAreaVo item) {
        return item == SHOP_ENTRY_ITEM || item.vip != null || item.newBonus != null;
    }

    public void setCountDownListener(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        countdownCallback = callback;
    }

    public void setCountdownCallback(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        setCountDownListener(callback);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        RechargeMixingAreaVo vo = items.get(position);
        holder.item = vo;
        holder.itemView.setVisibility(vo == TYPE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        if (listener != null) {
            listener.onBound(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemHolder holder) {
        if (listener != null) {
            listener.onAttached(holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
