package com.tormelin.bookread.text.menu;

/** One item of the reader's bottom menu. */
public class MenuItemData {

    public enum ItemType {
        CONTENT, DAYANDNIGHT, LISTEN, SETTING, COMMENT
    }

    public ItemType type;

    public String title;

    public int iconRes;

    public boolean enabled = true;
}
