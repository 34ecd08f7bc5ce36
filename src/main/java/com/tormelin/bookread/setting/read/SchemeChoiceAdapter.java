/*
 * Draws each theme as a round chip filled with its background color, sized from screen density.
 * Selection is matched by value, so a SchemeConfig taken from another list still counts as
 * selected when its day mode, color and path agree. All chips share one click listener, which
 * finds the theme and position of the tapped chip through the view tags.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.SchemeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme chips of the setting panel. Each chip carries its SchemeConfig and position as view
 * tags (R.id.style_click_wrap_data, R.id.style_click_position) for the click listener.
 */
public class SchemeChoiceAdapter extends RecyclerView.Adapter<SchemeChoiceAdapter.ChipHolder> {

    static class ChipHolder extends RecyclerView.ViewHolder {
        ChipHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;

    private final List<SchemeConfig> data = new ArrayList<>();

    private SchemeConfig selected;

    private View.OnClickListener itemClickListener;

    public SchemeChoiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the themes into the adapter's own list, so later changes to the passed list are not
     * seen; null clears the chips.
     */
    public void setDataArray(List<SchemeConfig> schemes) {
        data.clear();
        if (schemes != null) {
            data.addAll(schemes);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the choice and does not notify, so chips show it once they are bound again.
     */
    public void setSelectItem(SchemeConfig config) {
        selected = config;
    }

    public void clearSelectItems() {
        selected = null;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View chip = new View(context);
        // A 36dp square, e.g. 90 px at density 2.5.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        chip.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        SchemeConfig config = data.get(position);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(config.bgCoverColor);
        float density = context.getResources().getDisplayMetrics().density;
        // TextUtils.equals treats two null paths as equal, so themes without an image path still
        // compare as a match.
        boolean isSelected = selected != null && selected.isDayMode == config.isDayMode
                && selected.bgCoverColor == config.bgCoverColor
                && TextUtils.equals(selected.path, config.path);
        // A selected chip gets a 2dp accent ring and the others a 1dp faint black ring, e.g. 6 px
        // against 3 px at density 3.
        shape.setStroke((int) ((isSelected ? 2 : 1) * density), isSelected ? 0xFFE85A3C : 0x33000000);
        holder.itemView.setBackground(shape);
        holder.itemView.setTag(R.id.style_click_wrap_data, config);
        holder.itemView.setTag(R.id.style_click_position, position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
