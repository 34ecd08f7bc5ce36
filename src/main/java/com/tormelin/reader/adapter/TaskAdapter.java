package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.utils.DensityUtils;

/**
 * The rows of a points task list: the task and its reward, and a button that reads "go",
 * "claim" or "done" by the task's state. A tap on the button hands the task (tagged under
 * style_click_wrap_data) to the item click listener.
 */
public class TaskAdapter extends AbsRecyclerAdapter<JiFenTaskItem, TaskAdapter.Holder> {
    private View.OnClickListener itemClickListener;

    public TaskAdapter(Context context) {
        super(context);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected Holder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(new LinearLayout(context));
    }

    class Holder extends AbsRecyclerAdapter.AbsViewHolder<JiFenTaskItem> {
        final TextView title;
        final TextView button;

        Holder(LinearLayout row) {
            super(row);
            int padding = DensityUtils.dp2px(12);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            title = new TextView(row.getContext());
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button = new TextView(row.getContext());
            row.addView(button);
        }

        @Override
        protected void bindData(JiFenTaskItem item) {
            title.setText(item.reward == null ? item.title : item.title + "  " + item.reward);
            button.setText(item.hasGetReward ? "\u2713" : item.hasFinished ? "+" : "\u203a");
            button.setEnabled(!item.hasGetReward);
            button.setTag(R.id.style_click_wrap_data, item);
            button.setOnClickListener(itemClickListener);
        }
    }
}
