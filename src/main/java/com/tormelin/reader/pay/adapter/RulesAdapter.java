/*
 * Turns the server's rule entries into their text and shows each as a padded line in one shared
 * colour, numbered by its place in the list starting at 1.
 */
package com.tormelin.reader.pay.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/** The numbered rules under a pay page. */
public class RulesAdapter extends AbsRecyclerAdapter<String, RulesAdapter.Holder> {
    /**
     * The default is an opaque grey. setTextColor redraws every row, because bindData reads this
     * field each time a row is bound.
     */
    private int textColor = 0xFF999999;

    public RulesAdapter(Context context) {
        super(context);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    public void setRules(List<Response_1030.Response_1030_Rule> rules) {
        // A null rule list passes an empty list to setDataList, so the earlier rules do not stay
        // shown.
        List<String> texts = new ArrayList<>();
        if (rules != null) {
            for (Response_1030.Response_1030_Rule rule : rules) {
                texts.add(rule.Rule);
            }
        }
        setDataList(texts);
    }

    @Override
    protected Holder onCreateHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(0, DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4));
        return new Holder(view);
    }

    class Holder extends AbsRecyclerAdapter.AbsViewHolder<String> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        protected void bindData(String rule) {
            TextView view = (TextView) itemView;
            view.setTextColor(textColor);
            // The number comes from the layout position plus one, so the rule at position 0 reads
            // "1. " followed by its text.
            view.setText((getLayoutPosition() + 1) + ". " + rule);
        }
    }
}
