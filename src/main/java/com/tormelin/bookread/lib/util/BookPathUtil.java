package com.tormelin.bookread.lib.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** File names for downloaded books and chapters, and dp to pixel conversion. */
public class BookPathUtil {

    private static final String ILLEGAL = "\\/:*?\"<>|\r\n\t";

    /** Replaces the characters a file name may not hold with '_'. */
    public static String formatPath(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(ILLEGAL.indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString().trim();
    }

    /** The folder under /download/ that holds a book's chapters. */
    public static String getBookDirName(String bookId) {
        return formatPath(bookId);
    }

    public static String getBookSegment(String bookId) {
        return getBookDirName(bookId);
    }

    public static String toFolderName(String bookId) {
        return getBookDirName(bookId);
    }

    /** Makes each part of a relative path a legal file name, keeping the separators. */
    public static String toBookPath(String path) {
        if (path == null) {
            return "";
        }
        String[] parts = path.split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(formatPath(parts[i]));
        }
        return sb.toString();
    }

    /** Trims the line, full-width spaces included. */
    public static String trimLine(String line) {
        if (line == null) {
            return "";
        }
        int start = 0;
        int end = line.length();
        while (start < end && (Character.isWhitespace(line.charAt(start)) || line.charAt(start) == '\u3000')) {
            start++;
        }
        while (end > start && (Character.isWhitespace(line.charAt(end - 1)) || line.charAt(end - 1) == '\u3000')) {
            end--;
        }
        return line.substring(start, end);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(int dp) {
        return dpToPx(dp);
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
