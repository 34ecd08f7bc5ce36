/*
 * Lays out one paragraph of reader text into lines and per-character segments with positions.
 * layoutParagraph may prepend full-width indent characters, lets a StaticLayout break the text at
 * the content width, and then walks each line grapheme by grapheme to create SegmentData with x,
 * top and width, stretching spaces to justify body lines. Titles use the reader font size, are cut
 * to two lines and end in three dots when they run longer. Results go into the ParagraphData
 * (lines, line height, height) and into the caller's lines array of start offsets; the returned
 * array is always empty.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.BitmapUtil;
import app.config.AppConfig;

import java.text.BreakIterator;

public class ParagraphLayout extends TextPanel2 { // 段落排版

    public static boolean debugEnabled = AppConfig.debug && false;

    public ParagraphLayout(final Paint paint, final int width, final int height) {
        this(paint, width, height, false);
    }

    public ParagraphLayout(final Paint paint, final int width, final int height,
                           boolean disableMeasureCache) {
        super(paint, width, height, disableMeasureCache);
    }

    /**
     * Only titles are limited to this many lines; body paragraphs keep every line.
     */
    private int maxLines = 2;

    @Override
    public float[] layoutParagraph(StringBuffer b, int[] lines, int lineOffset,
                                   boolean shouldLimitLineCount, int limitedLtineCount,
                                   final TxtLayoutData.ParagraphData p) {
        // With no paragraph data or no text, nothing is written to p or lines.
        if (null == p) {
            return new float[0];
        }
        if (null == b || b.length() == 0) {
            return new float[0];
        }

        int emptyCount = countLeadingSpaces(b);
        boolean isStartHasEmptyBlock = false;
        int indentCount = 0;

        if (TextConfig.isIndentEnabled()) {
            indentCount = getIndentCount();
        }

        // An indent is added only when the source has no leading spaces of its own, indenting is
        // enabled with a nonzero count, and the paragraph is not a title.
        if (emptyCount == 0 && indentCount != 0 && !p.isTitle()) {
            isStartHasEmptyBlock = true;
        }

        // Works on a copy so the caller's buffer keeps its own offsets, which the lines array is
        // mapped back to below.
        StringBuffer text = new StringBuffer(b);

        // 全角缩进
        if (isStartHasEmptyBlock) {
            for (int i = 0; i < indentCount; i++) {
                text.insert(0, '　');
            }
        }

        String paragraph = text.toString();

        // A copy of basePaint, so the title size change stays out of the shared paint.
        TextPaint paint = new TextPaint(basePaint);
        // Content width between the paddings; StaticLayout breaks lines at this width and the
        // ellipsis check compares against it.
        final int measuredWidth = viewWidth - PanelMetrics.paddingRight - PanelMetrics.paddingLeft;
        final int paraSpace = ReadSettings.getInstance().getParagraphSpacing();
        float textSize = paint.getTextSize();
        StaticLayout layout = null;
        // Titles get the reader font size in sp and no extra spacing; body text passes the
        // paragraph spacing setting as StaticLayout's added line spacing.
        if (p.isTitle()) {
            paint.setTextSize(BitmapUtil.spToPx(ReaderApp.fontSize));
            layout = new StaticLayout(
                    paragraph,
                    paint,
                    measuredWidth,
                    android.text.Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0,
                    false
            );
        } else
            layout = new StaticLayout(
                    paragraph,
                    paint,
                    measuredWidth,
                    android.text.Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    paraSpace,
                    false
            );
        Rect lineBond = new Rect();
        layout.getLineBounds(0, lineBond);
        // Line height comes from the first line's bounds, which for body text include the added
        // spacing.
        p.setLineHeight(Math.abs(lineBond.bottom - lineBond.top));

        int lineCount = layout.getLineCount();

        int indentIndex = 0;

        for (int index = 0; index < lineCount; index++) {
            // Titles stop after maxLines, so a third or later line gets no LineData and no entry
            // in lines.
            if (p.isTitle() && index >= maxLines) break;

            int lineStart = layout.getLineStart(index);
            int lineEnd = layout.getLineEnd(index);
            float tempX = PanelMetrics.paddingLeft;
            // Tops are relative to the paragraph's own top, while x starts at the left padding.
            int tempY = layout.getLineTop(index);

            TxtLayoutData.LineData line = new TxtLayoutData.LineData();
            // Lines are appended to p's existing list, so p should be fresh for each call.
            p.getLines().add(line);

            String linString = paragraph.substring(lineStart, lineEnd);
            line.setText(linString);
            String[] words = linString.split(String.valueOf(' '));
            // The gap left on a line is spread over its spaces: with a content width of 1000, a
            // line width of 940 and four words, each space gets 60 / 3 = 20 extra px. Titles and
            // the last line get no extra.
            int spaceLimit = words.length - 1;

            float lineWidth = Layout.getDesiredWidth(linString, paint);
            float spaceInterval = 0;
            if (spaceLimit > 0) {
                spaceInterval = (measuredWidth - lineWidth) / spaceLimit;
            }
            float intervalInLine = p.isTitle() ? 0 : index == lineCount - 1 ? 0 : spaceInterval;
            // Steps by character boundaries rather than chars, so a surrogate pair or a base
            // letter with its combining mark becomes one segment.
            BreakIterator breakIterator = BreakIterator.getCharacterInstance(TextConfig.getLocale());
            breakIterator.setText(linString);
            // The line's end boundary; reaching it on the title's last allowed line also triggers
            // the dots.
            int locationBoundry = breakIterator.last();

            int preLoc = breakIterator.first();
            int loc = breakIterator.next();
            while (loc != BreakIterator.DONE) {
                String temp = linString.substring(preLoc, loc);
                // 标题超出最大行数时，末尾用省略号代替
                if (index == maxLines - 1 && p.isTitle() && lineCount > maxLines && (locationBoundry == loc
                        || tempX + Layout.getDesiredWidth(temp, paint) + 3 * Layout.getDesiredWidth(".", paint)
                        > PanelMetrics.paddingLeft + measuredWidth)) {
                    // On the second line of a longer title, the dots are placed once the next
                    // grapheme plus three dots would pass the right edge, or at the line's final
                    // boundary. The line then ends without the remaining text.
                    for (int j = 0; j < 3; j++) {
                        String s = ".";
                        float width = Layout.getDesiredWidth(s, paint);
                        TxtLayoutData.SegmentData seg = new TxtLayoutData.SegmentData();
                        seg.setText(s);
                        seg.setTop(tempY);
                        seg.setX(tempX);
                        seg.setWidth(width);
                        line.getSegments().add(seg);
                        tempX += width;
                    }
                    break;
                }
                float len = Layout.getDesiredWidth(temp, paint);
                // Only a grapheme that is exactly one space receives the justification extra.
                if (" ".equalsIgnoreCase(temp)) {
                    len += intervalInLine;
                }
                // On the first line of an indented paragraph, the first indentCount full-width
                // spaces produce no segment, but tempX still advances past them, leaving the
                // indent as blank space.
                if (!isStartHasEmptyBlock || index != 0 || indentIndex >= indentCount || temp.length() != 1 || temp.charAt(0) != '　') {
                    TxtLayoutData.SegmentData seg = new TxtLayoutData.SegmentData();
                    seg.setText(temp);
                    seg.setTop(tempY);
                    seg.setX(tempX);
                    seg.setWidth(len);
                    line.getSegments().add(seg);
                } else indentIndex++;
                tempX += len;
                preLoc = loc;
                loc = breakIterator.next();
            }
            // Offsets are mapped back to the caller's text by removing the inserted indent
            // characters; with two indent characters, a line starting at 30 in the indented string
            // is recorded as 28. The first line always records 0, and lines must have room for
            // every line laid out.
            if (lineStart > 0) {
                int tmp = lineStart - indentCount;
                if (tmp > 0 && isStartHasEmptyBlock) {
                    lines[index] = tmp;
                } else {
                    lines[index] = lineStart;
                }
            } else {
                lines[index] = lineStart;
            }

        }

        // A cut title's height ends at the top of line maxLines, so it covers exactly the two
        // lines that are shown.
        p.setHeight(p.isTitle() && lineCount > maxLines ? layout.getLineTop(maxLines) : layout.getHeight());
        paint.setTextSize(textSize);
        return new float[0];
    }
}
