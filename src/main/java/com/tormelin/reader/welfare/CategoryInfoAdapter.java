/*
 * Lists categories in a RecyclerView, one full-width, centred text row each, built in code with no
 * layout file. The list and the click listener go straight to AbsRecycleViewAdapter, which keeps
 * them; this class only builds and fills the rows.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.newwelfare.CategoryInfoList;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

/**
 * Category names; a tap reaches the listener with the category under
 * R.id.style_click_wrap_data (set by AbsRecycleViewAdapter).
 */
public class CategoryInfoAdapter extends AbsRecycleViewAdapter<CategoryInfoList, AbsRecycleViewHolder<CategoryInfoList>> {

    public CategoryInfoAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the shown categories through the base adapter's setDataList.
     */
    public void setCategoryList(List<CategoryInfoList> list) {
        setDataList(list);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<CategoryInfoList> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a bare TextView, so bindData can cast itemView back to TextView without a
        // view lookup.
        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        name.setTextColor(Color.parseColor("#101010"));
        name.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // 10dp of top and bottom padding, converted to pixels for this screen; there is no side
        // padding because the text is centred.
        name.setPadding(0, DensityUtils.dp2px(10f), 0, DensityUtils.dp2px(10f));
        // MATCH_PARENT width makes the row span the list, so the grey background and the tap area
        // cover the whole row, not only the text.
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Binding only sets the name, so a category with a null name shows an empty row.
        return new AbsRecycleViewHolder<CategoryInfoList>(name) {
            @Override
            public void bindData(CategoryInfoList data, int position) {
                ((TextView) itemView).setText(data.name);
            }
        };
    }
}
