/*
 * Shows sign-card charge items as fixed-width centred text cards: the amount needed, plus the tip
 * on a second line when there is one. The whole list uses a single view type, set through
 * setViewType, so callers set it before the list is bound. Clicks and selection go through the
 * base adapter: setOnItemClickListener hands the listener to it, and setSelectedItem passes the
 * given card as its selection.
 */
package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.Collections;

import reader.changdu.com.reader.R;

/**
 * The sign cards on sale (view type 0 the monthly cards, 1 the plus cards): price and tip. Each
 * card carries its item under R.id.tab_item; the selected one is shown selected.
 */
public class SignCardAdapter extends AbsRecycleViewAdapter<Response_1030.Response_1030_ChargeItem,
        AbsRecycleViewHolder<Response_1030.Response_1030_ChargeItem>> {
    /**
     * Returned for every position; setViewType does not notify the adapter, so holders that
     * already exist keep the type they were built with.
     */
    private int viewType;

    public SignCardAdapter(Context context) {
        super(context);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setData(java.util.List<Response_1030.Response_1030_ChargeItem> items) {
        setDataList(items);
    }

    public void setOnItemClickListener(android.view.View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    public void setSelectedItem(Response_1030.Response_1030_ChargeItem item) {
        // The card is wrapped in a one-element list, the form in which the base adapter takes its
        // selection.
        setSelectedItems(Collections.singletonList(item));
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<Response_1030.Response_1030_ChargeItem> onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        TextView card = new TextView(parent.getContext());
        card.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(12);
        card.setPadding(padding, padding, padding, padding);
        // Cards are 110dp wide and as tall as the list, so their width does not depend on the
        // text.
        card.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dp2px(110), ViewGroup.LayoutParams.MATCH_PARENT));
        return new AbsRecycleViewHolder<Response_1030.Response_1030_ChargeItem>(card) {
            @Override
            public void bindData(Response_1030.Response_1030_ChargeItem data, int position) {
                // NeedMoney shows alone when Tip is null; with a tip, for example 30 and "save
                // 10", the card reads 30 with save 10 on the next line.
                card.setText(data.Tip == null ? String.valueOf(data.NeedMoney) : data.NeedMoney + "\n" + data.Tip);
                // The tag lets the click listener read the card's charge item back from the view.
                card.setTag(R.id.tab_item, data);
            }
        };
    }
}
