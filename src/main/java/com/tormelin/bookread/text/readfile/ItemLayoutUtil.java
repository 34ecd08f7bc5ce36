package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * Sizes of page boxes. A view paragraph is as tall as its measured view; a text box is as tall
 * as its lines at the reader's text size and line spacing.
 */
public class ItemLayoutUtil {

    /** The view showing the box, or null for a box drawn as text. */
    public static View getView(ContentBox box) {
        return box instanceof BaseParagraph ? ((BaseParagraph<?>) box).getParagraphView() : null;
    }

    public static View createView(ContentBox box) {
        return getView(box);
    }

    /** Height of the box's lines of text. */
    public static float measureItemHeight(ContentBox box) {
        if (!(box instanceof HighlightParagraph)) {
            return 0;
        }
        ReadSettings s = ReadSettings.getInstance();
        float line = s.getFontSize() * s.getDensity() + s.getLineSpacing();
        return ((HighlightParagraph) box).getLineCount() * line;
    }

    /** Height of the view when there is one, else of the text. */
    public static float getHeight(ContentBox box) {
        View v = getView(box);
        if (v != null) {
            if (v.getMeasuredHeight() == 0) {
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
            return v.getMeasuredHeight();
        }
        return measureItemHeight(box);
    }

    /** Height the box takes when placed at y on a page of pageHeight: at most what is left. */
    public static float measureHeight(ContentBox box, float x, float y, int pageHeight) {
        return Math.min(getHeight(box), Math.max(0, pageHeight - y));
    }

    /** How far the box must move down so that it starts on the next page when it does not fit. */
    public static float computeBoxOffset(ContentBox box, float x, float y, int pageHeight) {
        float h = getHeight(box);
        return y + h > pageHeight && h <= pageHeight ? pageHeight - y : 0;
    }
}
