package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/** Typesets the author's words at the chapter end with the page's typesetter. */
public class TextPanelTypeset {

    /** Width of the text area and the free space kept at its right end, in pixels. */
    public static class LayoutMetrics {
        public final float contentWidth;
        public final float margin;

        public LayoutMetrics(float contentWidth, float margin) {
            this.contentWidth = contentWidth;
            this.margin = margin;
        }
    }

    private final TextPanel2 panel;

    public TextPanelTypeset(TextPanel2 panel) {
        this.panel = panel;
    }

    public Paint getPaint() {
        return panel.getPaint();
    }

    public float[] layoutText(StringBuffer text, int[] lineBreaks, int emptyLineType) {
        return panel.typeset(text, lineBreaks, emptyLineType);
    }

    public LayoutMetrics getMetrics() {
        return new LayoutMetrics(panel.getWidth() - PanelMetrics.paddingLeft - PanelMetrics.paddingRight, PanelMetrics.MARGIN);
    }
}
