package com.tormelin.bookread.lib.util;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True when the text is null or holds only white space. */
    public static boolean isEmptyText(CharSequence text) {
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }

    /** A chapter id is valid when it is set and is not the placeholder "0" or "-1". */
    public static boolean isValid(String chapterId) {
        return !isBlank(chapterId) && !"0".equals(chapterId) && !"-1".equals(chapterId);
    }

    /** Network chapters have numeric ids; local files have none or a path. */
    public static boolean isNetworkChapterId(String chapterId) {
        return isValid(chapterId) && TextUtils.isDigitsOnly(chapterId);
    }

    /**
     * True for a book opened from a local file path. Network books are stored under a
     * "/download/" folder, so a path that contains it is not local.
     */
    public static boolean isLocal(String path) {
        return isEmpty(path) || !path.contains("/download/");
    }

    public static String join(String[] parts) {
        return parts == null ? "" : TextUtils.join(",", parts);
    }
}
