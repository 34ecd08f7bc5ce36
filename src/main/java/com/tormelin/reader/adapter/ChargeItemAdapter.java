/*
 * Shows VIP charge items as centred, padded TextViews. The row text depends on the mode field, and
 * the selected state comes from the base adapter's selected item, so setMode and setSelected each
 * lead to a redraw.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;

/**
 * The VIP cards of the VIP popup with the selected one shown selected. Mode 1 lists upgrade
 * items, whose price is marked as the upgrade price ("+").
 */
public class ChargeItemAdapter extends AbsRecyclerAdapter<Response_10301.Response_10301_ChargeItem, ChargeItemAdapter.Holder> {
    /**
     * Defaults to 0, and only the value 1 changes what rows show.
     */
    private int mode;

    public ChargeItemAdapter(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Every row's text depends on mode, so all rows are redrawn.
        notifyDataSetChanged();
    }

    public void setSelected(Response_10301.Response_10301_ChargeItem item) {
        // Selection is kept by the base adapter, and each holder checks it with isItemSelected.
        setSelectedItem(item);
    }

    @Override
    protected Holder onCreateHolder(ViewGroup parent, int viewType) {
        // Built from the base adapter's context field, not from the parent's.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(12);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    class Holder extends AbsRecyclerAdapter.AbsViewHolder<Response_10301.Response_10301_ChargeItem> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        protected void bindData(Response_10301.Response_10301_ChargeItem item) {
            ((TextView) itemView).setText((mode == 1 ? "+" : "") + item.needMoney);
            // Any visual effect depends on the view's background reacting to the selected state,
            // e.g. needMoney 30 in mode 1 shows "+30" and highlights when selected.
            itemView.setSelected(isItemSelected(item));
        }
    }
}
