/*
 * Lays out the sign-in days as centred text rows 40dp high through AbsRecycleViewAdapter, with its
 * selection display turned off. Each row shows the day's label and marks a signed day through the
 * view's selected state, which the row's drawables can react to. canSign is a separate check that
 * a caller makes on a DateInfo before signing.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.utils.DensityUtils;

/** The seven days of the sign-in week; signed days are shown selected. */
public class SignWeekAdapter extends AbsRecycleViewAdapter<DateInfo, AbsRecycleViewHolder<DateInfo>> {

    public SignWeekAdapter(Context context) {
        super(context);
        setShowSelection(false);
    }

    /** Only today can be signed, and only once. */
    public boolean canSign(DateInfo dateInfo) {
        // A null day gives false, and so does a today that is already signed or any day other than
        // today.
        return dateInfo != null && dateInfo.isToday && !dateInfo.hasSign;
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<DateInfo> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40)));
        return new AbsRecycleViewHolder<DateInfo>(view) {
            @Override
            public void bindData(DateInfo data, int position) {
                ((TextView) itemView).setText(data.day);
                // Selected follows hasSign on every bind, so a recycled row never keeps the signed
                // look of another day.
                itemView.setSelected(data.hasSign);
            }
        };
    }
}
