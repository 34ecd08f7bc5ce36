/*
 * Shows a list of strings as single-line text rows in a RecyclerView, building each row in code
 * instead of inflating a layout. The view holder binds a string by setting it as the row text and
 * as a tag.
 */
package com.tormelin.reader.email;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.R;

public class EmailBindTipAdapter extends AbsRecycleViewAdapter<String, EmailBindTipAdapter.ViewHolder> {

    public EmailBindTipAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is a bare TextView, so the holder casts itemView back to TextView.
        TextView textView = new TextView(viewGroup.getContext());
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#333333"));
        // The single-argument setTextSize takes scaled pixels, so this is 13sp.
        textView.setTextSize(13f);
        textView.setPadding(DensityUtils.dpToPx(15f), 0, DensityUtils.dpToPx(15f), 0);
        // Rows fill the list width at a fixed 30dp height, with 15dp padding on both sides.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(30f));
        textView.setLayoutParams(layoutParams);
        return new ViewHolder(textView);
    }

    public static class ViewHolder extends AbsRecycleViewHolder<String> {

        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        @Override
        public void bindData(String data, int position) {
            // The string itself, not the position number, is stored under the R.id.position tag
            // key.
            textView.setTag(R.id.position, data);
            textView.setText(data);
        }
    }
}
