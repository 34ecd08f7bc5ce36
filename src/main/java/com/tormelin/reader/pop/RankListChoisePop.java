/*
 * Builds a vertical list of rank rows inside a popup and reports the tapped row to a listener.
 * createContentView makes the white vertical LinearLayout, and Holder.bind keeps it as list. Each
 * call to setRankData refills that list with one padded TextView per rank. A row is marked
 * selected only when its rank is the very object passed as current. Each tap hands that row's rank
 * to whatever listener is set at the moment of the tap, so a listener set after setRankData still
 * receives taps.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.rank.RankData;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

/** Drop-down list of the ranks; the rank shown is marked selected and a tap picks one. */
public class RankListChoisePop extends AbsPopupWindow<RankListChoisePop.Holder> {

    public interface OnRankSelectedListener {
        void onRankSelected(RankData rank);
    }

    private OnRankSelectedListener listener;

    public RankListChoisePop(Context context) {
        super(context);
    }

    public void setOnRankSelectedListener(OnRankSelectedListener listener) {
        this.listener = listener;
    }

    public void setRankData(List<RankData> ranks, RankData current) {
        LinearLayout list = getViewHolder().list;
        // Clearing the old rows first lets setRankData be called again without stacking duplicate
        // rows.
        list.removeAllViews();
        int padding = DensityUtils.dp2px(12);
        for (RankData rank : ranks) {
            TextView item = new TextView(list.getContext());
            item.setPadding(padding, padding, padding, padding);
            item.setText(rank.name);
            // This compares identity, not equality: if current is an equal but separate RankData
            // instance, every row stays unselected.
            item.setSelected(rank == current);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRankSelected(rank);
                }
            });
            list.addView(item);
        }
    }

    @Override
    protected boolean isWrapContent() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return android.R.style.Animation_Dialog;
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        return list;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    public static class Holder implements AbsPopupWindow.ViewHolder {
        LinearLayout list;

        @Override
        public void bind(View root) {
            list = (LinearLayout) root;
        }
    }
}
