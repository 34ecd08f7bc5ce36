package com.tormelin.bookread.setting.color;

import android.graphics.Typeface;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.setting.FontItem;
import com.tormelin.commonlib.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's fonts: the system default, the built-in faces, and fonts downloaded into the
 * "/fonts/" folder of the app storage.
 */
public class FontManager {

    private static final String[] BUILTIN = {"sans-serif", "serif", "monospace"};

    private static final Map<String, Typeface> cache = new HashMap<>();

    private static String defaultName() {
        return ReaderApp.getContext().getString(com.tormelin.bookread.R.string.string_defaule);
    }

    public static boolean isBuiltin(String name) {
        if (name == null || name.equals(defaultName())) {
            return true;
        }
        for (String b : BUILTIN) {
            if (b.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Where a downloaded font of the name is stored. */
    public static String getFontPath(String name) {
        return StorageUtil.getFilePath("/fonts/" + name + ".ttf");
    }

    /** The default font (kind -3), the built-in faces (kind -1) and the downloaded fonts (kind 1). */
    public static ArrayList<FontItem> getFontList() {
        ArrayList<FontItem> list = new ArrayList<>();
        list.add(new FontItem(-3, defaultName(), false, "local"));
        for (String b : BUILTIN) {
            list.add(new FontItem(-1, b, false, "local"));
        }
        File dir = new File(StorageUtil.getFilePath("/fonts/"));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".ttf")) {
                    list.add(new FontItem(1, n.substring(0, n.length() - 4), false, "local"));
                }
            }
        }
        return list;
    }

    /** The typeface of the font; the default typeface when it cannot be loaded. */
    public static synchronized Typeface getTypeface(String name) {
        if (name == null || name.equals(defaultName())) {
            return Typeface.DEFAULT;
        }
        Typeface tf = cache.get(name);
        if (tf != null) {
            return tf;
        }
        if (isBuiltin(name)) {
            tf = Typeface.create(name, Typeface.NORMAL);
        } else {
            File file = new File(getFontPath(name));
            try {
                tf = file.isFile() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
            } catch (RuntimeException e) {
                tf = Typeface.DEFAULT;
            }
        }
        cache.put(name, tf);
        return tf;
    }
}
