package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.response.SubscribeModule;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;

import java.util.ArrayList;
import java.util.List;

/** The subscription modules of a pay page; taps and exposures go to the callback. */
public class PayInfoSubModuleAdapter extends RecyclerView.Adapter<PayInfoSubModuleAdapter.PayInfoSubModuleHolder> {

    public static class PayInfoSubModuleHolder extends RecyclerView.ViewHolder {
        public SubscribeModule module;

        public PayInfoSubModuleHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;

    private final boolean inPage;

    private final ParagraphUpdateListener updateListener;

    private final HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleHolder> callback;

    private final List<SubscribeModule> items = new ArrayList<>();

    private View.OnClickListener itemClickListener;

    private SvipHolder.SvipItemClickListener svipItemClickListener;

    private int mode;

    public PayInfoSubModuleAdapter(Context context, boolean inPage, ParagraphUpdateListener updateListener,
                                   CountdownView.CountdownCallback<CustomCountDowView> countdown,
                                   HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleHolder> callback) {
        this.context = context;
        this.inPage = inPage;
        this.updateListener = updateListener;
        this.callback = callback;
    }

    public void setDataArray(List<SubscribeModule> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        if (updateListener != null) {
            updateListener.notifyParagraph();
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setSvipItemClickListener(SvipHolder.SvipItemClickListener listener) {
        svipItemClickListener = listener;
    }

    /** The layout mode of the items (in a page or a dialog). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @NonNull
    @Override
    public PayInfoSubModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayInfoSubModuleHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull PayInfoSubModuleHolder holder, int position) {
        holder.module = items.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(holder);
            }
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        });
        if (callback != null) {
            callback.onExposed(holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
