package com.tormelin.bookread.lib.readfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a chapter text file paragraph by paragraph. Offsets count two units per character of
 * the text (as in a UTF-16 file), so the size is twice the text length. Paragraphs end at line
 * breaks; paragraphs added with {@link #addExtra} are read after the last line of text.
 */
public class CharOffsetReader implements ReadSource {

    /** 3 sets Chinese typesetting, 4 the Latin one. */
    private static int typesetMode = 3;

    private final String path;

    private String text;

    /** Start character of each text paragraph. */
    private int[] starts = new int[0];

    private final List<ChapterData> extras = new ArrayList<>();

    private long location;

    private int extraIndex;

    public CharOffsetReader(String path, long location) {
        this.path = path;
        this.location = location;
    }

    public static void setTypesetMode(int mode) {
        typesetMode = mode;
    }

    public static int getTypesetMode() {
        return typesetMode;
    }

    public String getFileName() {
        return path;
    }

    /** Reads the file. A UTF-16 or UTF-8 byte order mark is honoured; other files are read as UTF-8. */
    public void load() throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        }
        String s;
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            s = new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
        } else if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            s = new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
        } else if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            s = new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
        } else {
            s = new String(data, Charset.forName("UTF-8"));
        }
        text = s.replace("\r\n", "\n").replace('\r', '\n');
        List<Integer> list = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            list.add(start);
            int nl = text.indexOf('\n', start);
            start = nl < 0 ? text.length() : nl + 1;
        }
        starts = new int[list.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = list.get(i);
        }
        seek(location, true);
    }

    public void open() throws IOException {
        load();
    }

    public void close() {
        text = null;
        starts = new int[0];
    }

    public void release() {
        close();
        extras.clear();
    }

    /** Adds a paragraph read after the text. */
    public void addExtra(ChapterData data) {
        extras.add(data);
    }

    @Override
    public long getLocation() {
        return location;
    }

    public long getSize() {
        return text == null ? 0 : 2L * text.length();
    }

    /** Index of the paragraph that holds the character. */
    public int getParagraphIndex(long charIndex) {
        int lo = 0;
        int hi = starts.length - 1;
        int found = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (starts[mid] <= charIndex) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    /** End offset of every text paragraph. */
    public long[] getParagraphEndOffsets() {
        long[] ends = new long[starts.length];
        for (int i = 0; i < starts.length; i++) {
            ends[i] = 2L * (i + 1 < starts.length ? starts[i + 1] : text.length());
        }
        return ends;
    }

    /** Moves to the offset, which may lie inside a paragraph; moveToPrevious then goes to its start. */
    public void seek(long offset, boolean toParagraphStart) {
        extraIndex = 0;
        long size = getSize();
        if (offset < 0) {
            offset = 0;
        }
        if (offset >= size) {
            location = size;
            return;
        }
        location = offset;
    }

    public void moveToNext() {
        if (location >= getSize()) {
            return;
        }
        int i = getParagraphIndex(location / 2);
        location = i + 1 < starts.length ? 2L * starts[i + 1] : getSize();
    }

    public void moveToPrevious() {
        extraIndex = 0;
        if (starts.length == 0) {
            return;
        }
        int i = location >= getSize() ? starts.length : getParagraphIndex((location - 1) / 2) + 1;
        location = 2L * starts[Math.max(0, i - 1)];
    }

    /**
     * The paragraph at the location, moving past it; after the text, the added paragraphs in
     * order; null at the end.
     */
    public ChapterData readChapterData() {
        if (text != null && location < getSize()) {
            int i = getParagraphIndex(location / 2);
            int from = (int) (location / 2);
            int end = i + 1 < starts.length ? starts[i + 1] : text.length();
            String para = text.substring(from, end);
            if (para.endsWith("\n")) {
                para = para.substring(0, para.length() - 1);
            }
            ChapterData data = new ChapterData(para, location, ChapterData.TYPE_TEXT);
            location = 2L * end;
            return data;
        }
        if (extraIndex < extras.size()) {
            ChapterData data = extras.get(extraIndex++);
            data.position = getSize();
            return data;
        }
        return null;
    }

    public ChapterData readParagraphData() {
        return readChapterData();
    }

    /** At most length characters of the loaded text from start; null before load or out of range. */
    public String getTextRange(long start, int length) {
        if (text == null || start < 0 || start >= text.length()) {
            return null;
        }
        return text.substring((int) start, (int) Math.min(text.length(), start + length));
    }
}
