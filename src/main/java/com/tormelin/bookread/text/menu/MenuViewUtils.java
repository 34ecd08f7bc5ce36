package com.tormelin.bookread.text.menu;

import com.tormelin.bookread.text.MenuAdapter;

public class MenuViewUtils {

    /** Enables or disables every item of the menu, for example while a preview chapter is shown. */
    public static void setMenuEnabled(MenuAdapter adapter, boolean enabled) {
        if (adapter == null) {
            return;
        }
        for (MenuItemData item : adapter.getItems()) {
            item.enabled = enabled;
        }
        adapter.notifyDataSetChanged();
    }
}
