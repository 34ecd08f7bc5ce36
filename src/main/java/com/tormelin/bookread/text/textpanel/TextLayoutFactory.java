/*
 * Builds the page typesetter: each create call returns a new ParagraphLayout, and the
 * three-argument form passes false, so the character width cache stays on.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/** Creates the typesetter for a text width. */
public class TextLayoutFactory {

    public static TextPanel2 create(Paint paint, int width, int height) {
        return create(paint, width, height, false);
    }

    public static TextPanel2 create(Paint paint, int width, int height, boolean disableMeasureCache) {
        return new ParagraphLayout(paint, width, height, disableMeasureCache);
    }
}
