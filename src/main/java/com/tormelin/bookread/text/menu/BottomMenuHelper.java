/*
 * Builds and updates the reader's bottom menu items held by a MenuAdapter. buildBottomMenu makes
 * the items from three parallel arrays and a string-array resource, and can insert a listen item.
 * The update methods find an item by type, change it in place and refresh the adapter. Every
 * method returns at once when the adapter is null.
 */
package com.tormelin.bookread.text.menu;

import listen.ListenBookSupport;

import android.content.res.Resources;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.MenuAdapter;
import com.tormelin.commonlib.common.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuHelper {
    /**
     * Evaluated once, when the class is initialised; buildBottomMenu reads it on each build.
     */
    public static boolean useListenBook = ResourceUtil.getBoolean(R.bool.use_listener_book) && ListenBookSupport.isSupported();

    public static void updateDayNightItem(MenuAdapter adapter) {
        if (adapter == null)
            return;
        List<MenuItemData> data=adapter.getItems();
        // Only the first DAYANDNIGHT item is changed, and the adapter is notified even when none
        // is found.
        for (MenuItemData m:data) {
            if(m.type== MenuItemData.ItemType.DAYANDNIGHT){
                // The title names the current mode: the night_mode string in night mode, else
                // day_mode.
                m.title=ReadSettings.getInstance().isNightMode()?ReaderApp.getInstance().getString(R.string.night_mode):ReaderApp.getInstance().getString(R.string.day_mode);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void setListenEnabled(MenuAdapter adapter, boolean isEnabled) {
        if (adapter == null)
            return;
        List<MenuItemData> data=adapter.getItems();
        // Only the first LISTEN item changes, and the refresh runs either way.
        for (MenuItemData m:data) {
            if(m.type== MenuItemData.ItemType.LISTEN){
                m.enabled=isEnabled;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void buildBottomMenu(MenuAdapter adapter) {
        if (adapter==null)
            return;
        ArrayList<MenuItemData> data=new ArrayList<>();
        Integer[] drawables = new Integer[]{
                R.drawable.text_bottom_content,
                R.drawable.text_bottom_day_night,
                R.drawable.text_bottom_setting
        };
        Resources resources = ReaderApp.getInstance().getResources();
        String[] menuTitles = resources.getStringArray(R.array.text_menu_bottom_item);
        MenuItemData.ItemType[] menuFlags = new MenuItemData.ItemType[]{
                MenuItemData.ItemType.CONTENT,
                MenuItemData.ItemType.DAYANDNIGHT,
                MenuItemData.ItemType.SETTING
        };
        // The loop is bounded by the string array, so it must hold at most three titles, matched
        // to drawables and menuFlags by index.
        for (int i=0;i<menuTitles.length;i++){
            MenuItemData menuItem=new MenuItemData();
            data.add(menuItem);
            menuItem.iconRes=drawables[i];
            menuItem.title=menuTitles[i];
            menuItem.type=menuFlags[i];
        }
        if(useListenBook){
            MenuItemData menuItem = new MenuItemData();
            menuItem.iconRes = R.drawable.read_listener_book_icon;
            menuItem.title = ResourceUtil.getString(R.string.label_reader_book);
            menuItem.type = MenuItemData.ItemType.LISTEN;
            // Inserted at index 2, which gives content, day/night, listen, setting; the list must
            // already hold at least two items.
            data.add(2,menuItem);
        }
        // Each build hands over a new list that replaces the earlier items.
        adapter.setItems(data);
    }
}
