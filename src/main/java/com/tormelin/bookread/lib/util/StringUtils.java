/*
 * Both checks pass straight to StringUtil, so its null and white-space rules apply unchanged.
 */
package com.tormelin.bookread.lib.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }

    public static boolean isEmptyText(CharSequence text) {
        return StringUtil.isEmptyText(text);
    }
}
