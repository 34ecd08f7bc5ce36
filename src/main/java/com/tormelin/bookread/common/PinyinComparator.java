/*
 * Orders ZipEntry names, File names or plain strings, ranking characters from U+4E00 to U+9FA5 by
 * a weight table loaded once from a raw resource. The constructor fills the table. compare picks
 * the two names and hands them to comparePinyin, which decides at the first character where they
 * differ. If the table fails to load, every pair compares equal.
 */
package com.tormelin.bookread.common;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class PinyinComparator implements ResettableComparator<Object> {
    private static final String LOG_TAG = BitmapUtil.getTag(PinyinComparator.class);
    /**
     * One entry per character from U+4E00 (19968) to U+9FA5, which is 0x9FA5 - 0x4E00 + 1 = 20902
     * entries.
     */
    private static final int PINYIN_COUNT = 20902;
    private short[] pinyinWeights = new short[PINYIN_COUNT];

    /**
     * Reads exactly PINYIN_COUNT big-endian shorts. An Exception leaves the table null; any other
     * Throwable closes the stream and is rethrown.
     */
    public PinyinComparator() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new BufferedInputStream(ReaderApp.getContext().getResources().openRawResource(R.raw.pinyin)));
            for (int i = 0; i < PINYIN_COUNT; i++) {
                this.pinyinWeights[i] = dataInputStream.readShort();
            }
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e2) {
            this.pinyinWeights = null;
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (Exception e22) {
                    LogUtils.logException(e22);
                }
            }
        } catch (Throwable th) {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (Exception e222) {
                    LogUtils.logException(e222);
                }
            }
            throw th;
        }
    }

    public void reset() {
    }

    /**
     * Two ZipEntry objects compare by entry name and two File objects by last path segment; any
     * other pair, mixed types included, compares by String.valueOf, where null becomes "null".
     */
    public int compare(Object a, Object b) {
        if (this.pinyinWeights == null) {
            return 0;
        }
        String value1;
        String value2;
        if ((a instanceof ZipEntry) && (b instanceof ZipEntry)) {
            value1 = ((ZipEntry) a).getName();
            value2 = ((ZipEntry) b).getName();
        } else if ((a instanceof File) && (b instanceof File)) {
            value1 = ((File) a).getName();
            value2 = ((File) b).getName();
        } else {
            value1 = String.valueOf(a);
            value2 = String.valueOf(b);
        }
        return comparePinyin(value1, value2);
    }

    /**
     * The first differing character decides. When one name is a prefix of the other, the shorter
     * sorts first: "ab" before "abc" gives -1.
     */
    private int comparePinyin(String name1, String name2) {
        int len1 = name1.length();
        int len2 = name2.length();
        for (int i = 0; i < len1 && i < len2; i++) {
            char char1 = name1.charAt(i);
            char char2 = name2.charAt(i);
            if (char1 != char2) {
                // If at least one character lies outside the weighted range, a weighted character
                // sorts after an unweighted one (return 1).
                if (char1 < '一' || char1 > '\u9fa5' || char2 < '一' || char2 > '\u9fa5') {
                    if ((char1 >= '一' && char1 <= '\u9fa5') || char2 < '一' || char2 > '\u9fa5') {
                        if (char1 >= '一' && char1 <= '\u9fa5' && (char2 < '一' || char2 > '\u9fa5')) {
                            return 1;
                        }
                        // Case folding applies only across different letters: 'B' against 'a'
                        // becomes 'b' - 'a' = 1, while 'A' against 'a' stays 'A' - 'a' = -32.
                        if (char1 >= 'A' && char1 <= 'Z' && char2 >= 'a' && char2 <= 'z') {
                            if (char1 + 32 != char2) {
                                char1 = (char) (char1 + 32);
                            }
                        }
                        if (char2 >= 'A' && char2 <= 'Z' && char1 >= 'a' && char1 <= 'z') {
                            if (char2 + 32 != char1) {
                                char2 = (char) (char2 + 32);
                            }
                        }
                        return char1 - char2;
                    }
                    // Reached only when char1 is unweighted and char2 is weighted.
                    return -1;
                }
                // Both characters are in range, so the index is 0..20901; a larger weight sorts
                // later, and any other result gives -1.
                short w1 = this.pinyinWeights[char1 - 19968];
                short w2 = this.pinyinWeights[char2 - 19968];
                if (w1 > w2) {
                    return 1;
                }
                return -1;
            }
        }
        return len1 - len2;
    }
}
