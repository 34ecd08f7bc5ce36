package com.tormelin.common;

import com.tormelin.commonlib.PreferenceHelper;

import java.util.HashSet;
import java.util.Set;

/** Books whose reader chose not to be asked again before chapters are bought. */
public class BuyTipSettings {
    private static final String KEY = "buy_no_tip_books";

    public static void setNoTip(String bookId) {
        Set<String> books = PreferenceHelper.getSettings().getStringSet(KEY, new HashSet<String>());
        books.add(bookId);
        PreferenceHelper.getSettings().putStringSet(KEY, books);
    }

    public static boolean isNoTip(String bookId) {
        return PreferenceHelper.getSettings().getStringSet(KEY, new HashSet<String>()).contains(bookId);
    }
}
