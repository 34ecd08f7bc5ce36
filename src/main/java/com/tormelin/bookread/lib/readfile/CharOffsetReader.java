package com.tormelin.bookread.lib.readfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a chapter text file paragraph by paragraph. Offsets are places in the file, counted in
 * bytes as the file's length counts them (a byte order mark belongs to the first character), so
 * the size is the file's length. Paragraphs end at line breaks; paragraphs added with
 * {@link #addExtra} are read after the last line of text.
 */
public class CharOffsetReader implements ReadSource {

    /** 3 sets Chinese typesetting, 4 the Latin one. */
    private static int typesetMode = 3;

    private final String path;

    private String text;

    /** Start offset of each text paragraph. */
    private long[] starts = new long[0];

    /** The offset of each character of the text, and the file's length after the last. */
    private long[] offsets = new long[1];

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
        int bom = 0;
        boolean utf16 = true;
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            s = new String(data, bom = 2, data.length - 2, Charset.forName("UTF-16LE"));
        } else if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            s = new String(data, bom = 2, data.length - 2, Charset.forName("UTF-16BE"));
        } else if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            s = new String(data, bom = 3, data.length - 3, Charset.forName("UTF-8"));
            utf16 = false;
        } else {
            s = new String(data, Charset.forName("UTF-8"));
            utf16 = false;
        }
        // Line breaks become \n (a \r\n's \r counts with the character before it), and each
        // character keeps the offset of its bytes in the file.
        StringBuilder sb = new StringBuilder(s.length());
        offsets = new long[s.length() + 1];
        long at = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\r' || i + 1 == s.length() || s.charAt(i + 1) != '\n') {
                offsets[sb.length()] = at;
                sb.append(c == '\r' ? '\n' : c);
            }
            at += (i == 0 ? bom : 0) + (utf16 || Character.isSurrogate(c) ? 2 : c < 0x80 ? 1 : c < 0x800 ? 2 : 3);
        }
        text = sb.toString();
        offsets = Arrays.copyOf(offsets, text.length() + 1);
        offsets[text.length()] = data.length;
        List<Long> list = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            list.add(offsets[start]);
            int nl = text.indexOf('\n', start);
            start = nl < 0 ? text.length() : nl + 1;
        }
        starts = new long[list.size()];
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
        starts = new long[0];
        offsets = new long[1];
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
        return text == null ? 0 : offsets[text.length()];
    }

    /** Index of the first character at or after the offset. */
    private int charIndex(long offset) {
        int i = Arrays.binarySearch(offsets, 0, text.length() + 1, offset);
        return i < 0 ? -i - 1 : i;
    }

    /** Index of the paragraph that holds the offset. */
    public int getParagraphIndex(long offset) {
        int lo = 0;
        int hi = starts.length - 1;
        int found = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (starts[mid] <= offset) {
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
            ends[i] = i + 1 < starts.length ? starts[i + 1] : getSize();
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
        int i = getParagraphIndex(location);
        location = i + 1 < starts.length ? starts[i + 1] : getSize();
    }

    public void moveToPrevious() {
        extraIndex = 0;
        if (starts.length == 0) {
            return;
        }
        int i = location >= getSize() ? starts.length : getParagraphIndex(location - 1) + 1;
        location = starts[Math.max(0, i - 1)];
    }

    /**
     * The paragraph at the location, moving past it; after the text, the added paragraphs in
     * order; null at the end.
     */
    public ChapterData readChapterData() {
        if (text != null && location < getSize()) {
            int i = getParagraphIndex(location);
            int from = charIndex(location);
            int end = charIndex(i + 1 < starts.length ? starts[i + 1] : getSize());
            String para = text.substring(from, end);
            if (para.endsWith("\n")) {
                para = para.substring(0, para.length() - 1);
            }
            ChapterData data = new ChapterData(para, location, ChapterData.TYPE_TEXT);
            data.offsets = Arrays.copyOfRange(offsets, from, from + para.length() + 1);
            location = offsets[end];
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

    /** The loaded text from offset start over length offsets; null before load or out of range. */
    public String getTextRange(long start, int length) {
        if (text == null || start < 0 || start >= getSize()) {
            return null;
        }
        return text.substring(charIndex(start), charIndex(Math.min(start + length, getSize())));
    }
}
