/*
 * Shows a list of HotProblemRepInfo as chips that are built in code, with no layout file.
 * setProblems and setOnItemClickListener pass straight through to AbsRecycleViewAdapter, and each
 * holder made in onCreateViewHolder sets a chip's text and colour in bindData.
 */
package com.tormelin.reader.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.message.HotProblemRepInfo;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.List;

/**
 * Frequent questions of the service chat as tappable chips, unread ones in red. A tap reaches the
 * listener with the question under R.id.style_click_wrap_data (set by AbsRecycleViewAdapter).
 */
public class SmsQuickTipAdapter extends AbsRecycleViewAdapter<HotProblemRepInfo, AbsRecycleViewHolder<HotProblemRepInfo>> {

    public SmsQuickTipAdapter(Context context) {
        super(context);
    }

    public void setProblems(List<HotProblemRepInfo> problems) {
        setDataList(problems);
    }

    public void setOnItemClickListener(android.view.View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<HotProblemRepInfo> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(parent.getContext());
        // This is 10dp in pixels, so chips get 10dp of padding left and right and half that, 5dp,
        // at top and bottom.
        int padding = DensityUtils.dp2px(10f);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setBackgroundColor(Color.parseColor("#f5f5f5"));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same 10dp as a right margin keeps neighbouring chips apart.
        params.rightMargin = padding;
        chip.setLayoutParams(params);
        // An anonymous holder on the chip. bindData writes the name and picks red when isRedNotice
        // is set and dark grey otherwise, so a reused chip always has its colour reset.
        return new AbsRecycleViewHolder<HotProblemRepInfo>(chip) {
            @Override
            public void bindData(HotProblemRepInfo data, int position) {
                ((TextView) itemView).setText(data.name);
                ((TextView) itemView).setTextColor(Color.parseColor(data.isRedNotice ? "#ff2122" : "#333333"));
            }
        };
    }
}
