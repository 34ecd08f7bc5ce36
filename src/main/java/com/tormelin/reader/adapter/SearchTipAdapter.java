package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

/** The type-ahead tips under the search box, with the typed keyword highlighted. */
public class SearchTipAdapter extends AbsRecyclerAdapter<SearchTipAdapter.SearchTipItem2, SearchTipAdapter.Holder> {

    /** One tip: its name, the name with the keyword highlighted, its icon and analytics position. */
    public static class SearchTipItem2 {
        public CharSequence highlightName;
        public String name;
        public String icon;
        public String trackPosition;
    }

    public SearchTipAdapter(Context context) {
        super(context);
    }

    /** All the tips shown, in order (a tapped row is read by its position). */
    @Override
    public List<SearchTipItem2> getItems() {
        return getDataList();
    }

    @Override
    protected Holder onCreateHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = DensityUtils.dp2px(12);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    static class Holder extends AbsRecyclerAdapter.AbsViewHolder<SearchTipItem2> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        protected void bindData(SearchTipItem2 item) {
            ((TextView) itemView).setText(item.highlightName != null ? item.highlightName : item.name);
        }
    }
}
