package com.tormelin.bookread.lib.readfile;

/**
 * One paragraph read from a chapter: its text, its start offset (position, a place in the file)
 * and its type. Type 2 is text; the other types are inserted paragraphs (0 author's
 * words, 1 link, 3 spacer, 4 pay info, 7 advertisement, 11 chapter end) whose data is in extra.
 */
public class ChapterData {

    public static final int TYPE_TEXT = 2;

    /** The author's words shown after a chapter. */
    public static class AuthorWordInfo {
        public String authorName;
        public String content;
    }

    /** A link paragraph: a title that opens an action. */
    public static class LinkInfo {
        public String title;
        public String href;
    }

    private final StringBuilder text = new StringBuilder();

    public long position;

    public int type = TYPE_TEXT;

    public Object extra;

    /** The file offset of each character of a text paragraph and of the place after its last. */
    long[] offsets;

    /** The page text buffer the paragraph's characters are queued in; text paragraphs share 0. */
    public int key;

    public ChapterData() {
    }

    public ChapterData(String text, long position, int type) {
        this.text.append(text);
        this.position = position;
        this.type = type;
    }

    public void append(String s) {
        text.append(s);
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    public int indexOf(String s, int from) {
        return text.indexOf(s, from);
    }

    public int lastIndexOf(String s) {
        return text.lastIndexOf(s);
    }

    public int length() {
        return text.length();
    }

    public int getLength() {
        return text.length();
    }

    public String getText() {
        return text.toString();
    }

    /** The text, or null when the paragraph is empty. */
    public String getContent() {
        return text.length() == 0 ? null : text.toString();
    }

    public void setText(String s) {
        text.setLength(0);
        if (s != null) {
            text.append(s);
        }
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The chapter offset of the character at index. */
    public long getOffset(int index) {
        if (offsets != null) {
            return offsets[Math.max(0, Math.min(index, offsets.length - 1))];
        }
        return position + 2L * index;
    }

    public long offsetAt(int index) {
        return getOffset(index);
    }

    public CharSequence text() {
        return text;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
