package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.util.SparseArray;

/**
 * Typesets paragraph text for the page: works out the x of every character and where lines
 * start. In the x array a new line begins where x does not grow; MARK_SKIP marks characters that
 * are not drawn (line breaks), NO_POSITION characters left without a place, and MARK_START /
 * MARK_CONTINUE the text of an embedded block.
 */
public abstract class TextPanel2 {

    public static final float NO_POSITION = 99999f;

    public static final int MARK_SKIP = -3;

    public static final float MARK_START = -1f;

    public static final float MARK_CONTINUE = -2f;

    /** Empty line types given to typeset: drop empty lines, or keep them without breaking. */
    public static final int TYPESET_SKIP = 1;

    public static final int TYPESET_NO_BREAK = 2;

    private static final SparseArray<Float> widthCache = new SparseArray<>();

    protected final Paint basePaint;

    protected final int viewWidth;

    protected final int viewHeight;

    private final boolean disableMeasureCache;

    private int maxLines = Integer.MAX_VALUE;

    private boolean skipEmptyLines;

    public TextPanel2(Paint paint, int width, int height, boolean disableMeasureCache) {
        this.basePaint = paint;
        this.viewWidth = width;
        this.viewHeight = height;
        this.disableMeasureCache = disableMeasureCache;
    }

    /** Lays the paragraph out into p and fills lines with the line starts. */
    public abstract float[] layoutParagraph(StringBuffer b, int[] lines, int lineOffset, boolean shouldLimitLineCount,
                                            int limitedLineCount, TxtLayoutData.ParagraphData p);

    public Paint getPaint() {
        return basePaint;
    }

    public int getWidth() {
        return viewWidth;
    }

    public int getHeight() {
        return viewHeight;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /** Clears the character width cache, after the font or text size changed. */
    public static void reset() {
        synchronized (widthCache) {
            widthCache.clear();
        }
    }

    /** Turns tabs into spaces and "\r\n" into '\n'. */
    public static StringBuffer normalize(StringBuffer buffer) {
        StringBuffer out = new StringBuffer(buffer.length());
        for (int i = 0; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (c == '\r') {
                if (i + 1 < buffer.length() && buffer.charAt(i + 1) == '\n') {
                    continue;
                }
                c = '\n';
            } else if (c == '\t') {
                c = ' ';
            }
            out.append(c);
        }
        return out;
    }

    /** The bracket facing the other way, for text drawn mirrored; other characters unchanged. */
    public static char mirrorChar(char c) {
        switch (c) {
            case '(': return ')';
            case ')': return '(';
            case '[': return ']';
            case ']': return '[';
            case '{': return '}';
            case '}': return '{';
            case '<': return '>';
            case '>': return '<';
            case '\uff08': return '\uff09';
            case '\uff09': return '\uff08';
            case '\u300a': return '\u300b';
            case '\u300b': return '\u300a';
            default: return c;
        }
    }

    protected static int countLeadingSpaces(StringBuffer b) {
        int n = 0;
        while (n < b.length() && (b.charAt(n) == ' ' || b.charAt(n) == '\u3000')) {
            n++;
        }
        return n;
    }

    /** Full-width characters of a paragraph indent. */
    protected int getIndentCount() {
        return 2;
    }

    protected float charWidth(char c) {
        if (disableMeasureCache) {
            return basePaint.measureText(String.valueOf(c));
        }
        int key = (c << 8) ^ Math.round(basePaint.getTextSize());
        synchronized (widthCache) {
            Float w = widthCache.get(key);
            if (w == null) {
                w = basePaint.measureText(String.valueOf(c));
                widthCache.put(key, w);
            }
            return w;
        }
    }

    /**
     * Places the characters of text on lines no wider than the panel. lineStarts receives the
     * index of each line's first character, -1 in unused slots. Returns one x per character, or
     * null when lineStarts has too few slots.
     */
    public float[] typeset(StringBuffer text, int[] lineStarts, int emptyLineType) {
        skipEmptyLines = emptyLineType == TYPESET_SKIP;
        try {
            return place(text, lineStarts, 0, 0, 0);
        } finally {
            skipEmptyLines = false;
        }
    }

    /**
     * Like typeset, with the first indentLines lines starting firstIndent pixels further right
     * (room for a drop cap) and at most maxLines lines.
     */
    public float[] layoutChars(StringBuffer text, int[] lineStarts, int indentLines, boolean unused, int firstIndent) {
        return place(text, lineStarts, indentLines, firstIndent, 0);
    }

    private float[] place(StringBuffer text, int[] lineStarts, int indentLines, int firstIndent, int start) {
        int n = text.length();
        float[] x = new float[n];
        java.util.Arrays.fill(lineStarts, -1);
        int right = viewWidth - PanelMetrics.paddingRight - PanelMetrics.MARGIN;
        int line = 0;
        if (lineStarts.length == 0) {
            return null;
        }
        lineStarts[0] = start;
        float cur = PanelMetrics.BASE + (indentLines > 0 ? firstIndent : 0);
        boolean lineEmpty = true;
        for (int i = start; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                x[i] = MARK_SKIP;
                if (skipEmptyLines && lineEmpty) {
                    if (i + 1 < n) {
                        lineStarts[line] = i + 1;
                    } else if (line > 0) {
                        lineStarts[line] = -1;
                    }
                    continue;
                }
                if (i + 1 < n) {
                    if (++line >= lineStarts.length) {
                        return null;
                    }
                    if (line >= maxLines) {
                        fillFrom(x, i + 1);
                        return x;
                    }
                    lineStarts[line] = i + 1;
                    cur = PanelMetrics.BASE + (line < indentLines ? firstIndent : 0);
                    lineEmpty = true;
                }
                continue;
            }
            float w = charWidth(c);
            // A space that does not fit stays at the line's end; a word, with the marks after
            // it, is moved whole to the next line when the line holds a space before it.
            if (!lineEmpty && cur + w > right && c != ' ') {
                int from = i;
                if (text.charAt(i - 1) != ' ') {
                    int space = i - 1;
                    while (space > lineStarts[line] && text.charAt(space) != ' ') {
                        space--;
                    }
                    if (space > lineStarts[line]) {
                        from = space + 1;
                    }
                }
                if (++line >= lineStarts.length) {
                    return null;
                }
                if (line >= maxLines) {
                    fillFrom(x, from);
                    return x;
                }
                lineStarts[line] = from;
                cur = PanelMetrics.BASE + (line < indentLines ? firstIndent : 0);
                for (int j = from; j < i; j++) {
                    x[j] = cur;
                    cur += charWidth(text.charAt(j));
                }
            }
            x[i] = cur;
            cur += w;
            lineEmpty = false;
        }
        return x;
    }

    private static void fillFrom(float[] x, int from) {
        for (int i = from; i < x.length; i++) {
            x[i] = NO_POSITION;
        }
    }
}
