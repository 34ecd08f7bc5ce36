package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.recharge.MixCardHolder;
import com.tormelin.bookread.text.readfile.recharge.MixVipHolder;
import com.tormelin.bookread.text.readfile.recharge.PayCoinBundleStyle2Holder;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.activity.DayModeUtils;
import com.tormelin.pay.shop.PayCoinBundleData;
import com.tormelin.recharge.RechargeDiscountHelper;
import com.tormelin.widgets.RollingTextView;

import java.util.ArrayList;
import java.util.List;

import listener.ItemListener;

/**
 * The coin packs of a pay page in a grid. Marker items stand for slots that are not packs: the
 * entry to the shop (TYPE_EMPTY), a placeholder that fills a row and also opens the shop (a tap
 * on either opens the recharge center), and a hidden slot. Each row is bound by an ItemHolder chosen by the item's kind; taps
 * and exposures go to the listener.
 */
public class PayCoinBundleAdapter extends RecyclerView.Adapter<PayCoinBundleAdapter.RowHolder> {

    public static final RechargeMixingAreaVo TYPE_EMPTY = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo TYPE_HIDDEN = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo TYPE_PLACEHOLDER = new RechargeMixingAreaVo();
    public static final RechargeMixingAreaVo PLACEHOLDER_ITEM = TYPE_PLACEHOLDER;
    public static final RechargeMixingAreaVo SHOP_ENTRY_ITEM = TYPE_EMPTY;

    private static final int VIEW_MARKER = 0;
    private static final int VIEW_SHOP_ENTRY = 1;
    private static final int VIEW_COIN = 2;
    private static final int VIEW_CARD = 3;
    private static final int VIEW_VIP = 4;
    private static final int VIEW_TITLE = 5;

    /**
     * Binds one row of the list. It gets its view once (bindItemView, then bindView, then
     * onViewCreated) and its item on every bind (onBindData, then bindData, then onReloadData,
     * refreshMask and onSkinChanged for the day or night look). Exposure: onShown, onExpose,
     * onExposed.
     */
    public static class ItemHolder implements TrackingCallback, RollingTextView.ScrollEndCallBack {

        protected final CountdownView.CountdownCallback<CustomCountDowView> countdownListener;

        protected RechargeDiscountHelper rechargeDiscountHelper;

        /** Corner radius of the big item style. */
        protected float radius = DeviceUtils.dpToPx(12);

        protected RechargeMixingAreaVo data;

        private View itemView;

        private ItemListener<RechargeMixingAreaVo, ItemHolder> listener;

        private int exposeCount;

        public ItemHolder(CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
            this.countdownListener = countdownListener;
        }

        public CountdownView.CountdownCallback<CustomCountDowView> getCountdownCallback() {
            return countdownListener;
        }

        public RechargeMixingAreaVo getData() {
            return data;
        }

        public RechargeMixingAreaVo getVo() {
            return data;
        }

        public RechargeMixingAreaVo getItemData() {
            return data;
        }

        public View getItemView() {
            return itemView;
        }

        /** The view reported in analytics. */
        public View getSensorsView() {
            return itemView;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public boolean isDayMode() {
            return DayModeUtils.isDayMode(getContext());
        }

        void setItemListener(ItemListener<RechargeMixingAreaVo, ItemHolder> listener) {
            this.listener = listener;
        }

        /** Gives the holder its row view; a tap on the row is a tap on the item. */
        void attach(View view) {
            itemView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemClickable()) {
                        dispatchItemClick();
                    }
                }
            });
            bindItemView(view);
        }

        protected void bindItemView(View itemView) {
            bindView(itemView);
        }

        protected void bindView(View itemView) {
            onViewCreated(itemView);
        }

        protected void onViewCreated(View itemView) {
        }

        /** Shows item in the row. */
        public void bind(RechargeMixingAreaVo item) {
            data = item;
            onBindData(itemView, item);
            onReloadData();
            updateVisibility();
        }

        protected void onBindData(View row, RechargeMixingAreaVo item) {
            bindData(row, item);
        }

        protected void bindData(View row, RechargeMixingAreaVo item) {
        }

        /** Applies the day or night look again. */
        public void onReloadData() {
            refreshMask();
        }

        public void refreshMask() {
            onSkinChanged();
        }

        public void onSkinChanged() {
        }

        public void updateVisibility() {
        }

        public boolean isItemClickable() {
            return true;
        }

        /** Passes a tap on the item to the list's listener. */
        public void dispatchItemClick() {
            if (listener != null) {
                listener.onItemClicked(this);
            }
        }

        /** The row came on screen. */
        public void onShown() {
            onExpose();
        }

        public void onExpose() {
            exposeCount++;
            onExposed();
        }

        public void onExposed() {
        }

        public int getExposeCount() {
            return exposeCount;
        }

        @Override
        public void onTracked() {
            onShown();
        }

        /** The price animation of the row ended. */
        @Override
        public void onScrollEnd() {
        }

        public boolean isShowing() {
            return itemView != null && itemView.getVisibility() == View.VISIBLE;
        }

        /** Seconds left on the item's offer countdown; 0 without one. */
        public int getLeftTime() {
            return 0;
        }

        public int getSpanCount() {
            return 0;
        }

        public void onRecycle() {
        }
    }

    /** The list row; it carries the ItemHolder that binds it. */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ItemHolder holder;

        RowHolder(View itemView, ItemHolder holder) {
            super(itemView);
            this.holder = holder;
        }
    }

    private final Context context;

    private final ItemListener<RechargeMixingAreaVo, ItemHolder> listener;

    private final GridLayoutManager layoutManager;

    /** Cards and VIP offers are shown in their shop form, with their bonus. */
    private final boolean bonusEnabled;

    private final List<RechargeMixingAreaVo> items = new ArrayList<>();

    /** Ticks of the packs' offer countdowns. */
    private CountdownView.CountdownCallback<CustomCountDowView> countdownCallback;

    public PayCoinBundleAdapter(Context context, ItemListener<RechargeMixingAreaVo, ItemHolder> listener,
                                GridLayoutManager layoutManager) {
        this(context, listener, layoutManager, false);
    }

    public PayCoinBundleAdapter(Context context, ItemListener<RechargeMixingAreaVo, ItemHolder> listener,
                                GridLayoutManager layoutManager, boolean bonusEnabled) {
        this.context = context;
        this.listener = listener;
        this.layoutManager = layoutManager;
        this.bonusEnabled = bonusEnabled;
    }

    public void setDataArray(List<? extends RechargeMixingAreaVo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<? extends RechargeMixingAreaVo> list) {
        setDataArray(list);
    }

    public RechargeMixingAreaVo getItem(int position) {
        return items.get(position);
    }

    /** The shop entry, section titles and items without a pack of their own take a whole row. */
    public boolean isFullSpan(RechargeMixingAreaVo item) {
        return item == SHOP_ENTRY_ITEM || getViewType(item) == VIEW_TITLE || item.vip != null || item.newBonus != null;
    }

    public void setCountDownListener(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        countdownCallback = callback;
    }

    public void setCountdownCallback(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        setCountDownListener(callback);
    }

    private int getViewType(RechargeMixingAreaVo item) {
        // The placeholder that fills a row also serves as the entry to the shop.
        if (item == SHOP_ENTRY_ITEM || item == TYPE_PLACEHOLDER) {
            return VIEW_SHOP_ENTRY;
        }
        if (item == TYPE_HIDDEN) {
            return VIEW_MARKER;
        }
        if (item instanceof PayCoinBundleData && ((PayCoinBundleData) item).getItemType() == PayCoinBundleData.ItemType.MULT) {
            return VIEW_TITLE;
        }
        if (item.newBonus != null) {
            return VIEW_CARD;
        }
        if (item.svip != null || item.vip != null) {
            return VIEW_VIP;
        }
        return item.chargeItem != null ? VIEW_COIN : VIEW_MARKER;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(items.get(position));
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHolder holder;
        int layout;
        switch (viewType) {
            case VIEW_COIN:
                // Rows of one column show the big pack style.
                holder = new PayCoinBundleStyle2Holder(countdownCallback, layoutManager != null && layoutManager.getSpanCount() == 1);
                layout = R.layout.layout_chapter_pay_coin_bundle_style2;
                break;
            case VIEW_CARD:
                holder = bonusEnabled ? new CoinSubscribeCardHolder(countdownCallback, true) : new MixCardHolder(countdownCallback);
                layout = bonusEnabled ? R.layout.layout_shop_coin_subscribe_card_layout : R.layout.layout_chapter_pay_mix_card;
                break;
            case VIEW_VIP:
                holder = bonusEnabled ? new CoinSubscribeVipHolder(countdownCallback, true) : new MixVipHolder(countdownCallback);
                layout = bonusEnabled ? R.layout.layout_shop_coin_subscribe_vip_layout : R.layout.layout_chapter_pay_mix_vip;
                break;
            case VIEW_TITLE:
                holder = new CoinChapterTitleHolder();
                layout = R.layout.layout_chapter_title_layout;
                break;
            case VIEW_SHOP_ENTRY:
                holder = new ItemHolder(countdownCallback);
                layout = R.layout.layout_chapter_pay_more_item;
                break;
            default:
                holder = new ItemHolder(countdownCallback) {
                    @Override
                    public boolean isItemClickable() {
                        return false;
                    }
                };
                layout = 0;
                break;
        }
        View view = layout == 0 ? new View(context) : LayoutInflater.from(context).inflate(layout, parent, false);
        if (layout == 0) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(1)));
        }
        holder.setItemListener(listener);
        holder.attach(view);
        return new RowHolder(view, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder row, int position) {
        RechargeMixingAreaVo vo = items.get(position);
        row.itemView.setVisibility(vo == TYPE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        row.holder.bind(vo);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RowHolder row) {
        row.holder.onShown();
        if (listener != null) {
            listener.onItemExposed(row.holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RowHolder row) {
        row.holder.onRecycle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
