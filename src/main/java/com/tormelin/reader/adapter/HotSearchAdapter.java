/*
 * Shows hot search tags in a RecyclerView as single-line, centred TextViews holding each tag's
 * name, with the list handed over through setTags.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

/** The hot search tags shown before a search; each opens its url. */
public class HotSearchAdapter extends AbsRecyclerAdapter<SearchTagData, HotSearchAdapter.Holder> {

    public HotSearchAdapter(Context context) {
        super(context);
    }

    public void setTags(List<SearchTagData> tags) {
        // Replaces the list held by the base adapter.
        setDataList(tags);
    }

    @Override
    protected Holder onCreateHolder(ViewGroup parent, int viewType) {
        // Uses the base adapter's context field.
        TextView view = new TextView(context);
        int padding = DensityUtils.dp2px(8);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // Long tag names stay on one line.
        view.setSingleLine();
        return new Holder(view);
    }

    /**
     * Static, since it needs nothing from the adapter.
     */
    static class Holder extends AbsRecyclerAdapter.AbsViewHolder<SearchTagData> {
        Holder(TextView view) {
            super(view);
        }

        @Override
        protected void bindData(SearchTagData item) {
            ((TextView) itemView).setText(item.name);
        }
    }
}
