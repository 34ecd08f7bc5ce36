package com.tormelin.bookread.lib.util;

public class TextBufferUtil {

    /** Turns "\r\n" and lone '\r' into '\n' in place. */
    public static void normalize(StringBuffer buffer) {
        if (buffer == null) {
            return;
        }
        for (int i = buffer.length() - 1; i >= 0; i--) {
            if (buffer.charAt(i) == '\r') {
                if (i + 1 < buffer.length() && buffer.charAt(i + 1) == '\n') {
                    buffer.deleteCharAt(i);
                } else {
                    buffer.setCharAt(i, '\n');
                }
            }
        }
    }

    /** Drops the buffer's spare capacity before the text is typeset; the text itself stays. */
    public static void reset(StringBuffer buffer) {
        if (buffer != null) {
            buffer.trimToSize();
        }
    }
}
