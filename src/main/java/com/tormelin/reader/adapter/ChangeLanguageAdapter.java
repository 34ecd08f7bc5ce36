/*
 * Lists languages in a RecyclerView as padded full-width TextViews. The holder asks its adapter
 * whether a language is the selected one and colours the name to match.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.language.Response_1301;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import reader.changdu.com.reader.R;

/**
 * The languages, one name per row, the selected one in red. A tap reaches the listener with the
 * language under R.id.tag_item.
 */
public class ChangeLanguageAdapter extends AbsRecycleViewAdapter<Response_1301.LangInfo, ChangeLanguageAdapter.Holder> {

    public ChangeLanguageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = DensityUtils.dp2px(15f);
        row.setPadding(padding, padding, padding, padding);
        // Full width so the whole row is tappable.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The holder is static, so it gets the adapter passed in to reach isSelected.
        return new Holder(row, this);
    }

    static class Holder extends AbsRecycleViewHolder<Response_1301.LangInfo> {
        /**
         * Needed only for the selection check in bindData.
         */
        private final ChangeLanguageAdapter adapter;

        Holder(TextView itemView, ChangeLanguageAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        public void bindData(Response_1301.LangInfo data, int position) {
            TextView row = (TextView) itemView;
            // Retagged on every bind so a recycled row never reports its previous language.
            row.setTag(R.id.tag_item, data);
            row.setText(data.langName);
            // The colour is set in both branches, so a recycled row that was selected goes back to
            // "#101010".
            row.setTextColor(Color.parseColor(adapter.isSelected(data) ? "#ff2122" : "#101010"));
        }
    }
}
