/*
 * Uses the shared typesetting of ChineseTypesetParagraph, passing null for both paths; the copy
 * constructor defers to the parent's copy.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** A plain text paragraph, such as a chapter title. */
public class SimpleTextParagraph extends ChineseTypesetParagraph {

    public SimpleTextParagraph(StringBuffer content, TextPanel2 panel, ReadSettings settings, int emptyLineType) {
        super(content, panel, settings, null, null, emptyLineType);
    }

    public SimpleTextParagraph(SimpleTextParagraph copy) {
        super(copy);
    }
}
