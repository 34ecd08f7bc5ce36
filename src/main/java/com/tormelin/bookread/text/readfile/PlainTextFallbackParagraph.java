package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** A text paragraph of a chapter whose own layout failed; it is set as plain text. */
public class PlainTextFallbackParagraph extends ChineseTypesetParagraph {

    public PlainTextFallbackParagraph(StringBuffer content, TextPanel2 panel, ReadSettings settings, String htmlPath, String assistantPath, int emptyLineType) {
        super(content, panel, settings, htmlPath, assistantPath, emptyLineType);
    }

    public PlainTextFallbackParagraph(PlainTextFallbackParagraph copy) {
        super(copy);
    }
}
