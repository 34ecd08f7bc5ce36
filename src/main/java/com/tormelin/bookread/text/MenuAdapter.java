/*
 * Backs a grid with its own list of menu items. setItems clears and refills that list and notifies
 * the grid. Each cell is a centered TextView with the item's icon drawn above its title. Disabled
 * items are dimmed and also reported as not enabled, so the grid does not treat them as clickable.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.bookread.text.menu.MenuItemData;

import java.util.ArrayList;
import java.util.List;

/** The items of the reader's bottom menu grid: an icon above a title; disabled items are dimmed. */
public class MenuAdapter extends BaseAdapter {

    private final Context context;

    /**
     * getItems returns this same list, so edits made through it reach the grid only after the next
     * notify.
     */
    private final List<MenuItemData> items = new ArrayList<>();

    public MenuAdapter(Context context, List<MenuItemData> items) {
        this.context = context;
        setItems(items);
    }

    public void setItems(List<MenuItemData> list) {
        items.clear();
        // A null list leaves the menu empty.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<MenuItemData> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Every field is set again below,
        // because a reused view still shows the previous item's state.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MenuItemData item = items.get(position);
        view.setGravity(Gravity.CENTER);
        view.setText(item.title);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
        // Enabled items are set back to full alpha, which a recycled view that was dimmed needs.
        view.setAlpha(item.enabled ? 1f : 0.4f);
        return view;
    }
}
