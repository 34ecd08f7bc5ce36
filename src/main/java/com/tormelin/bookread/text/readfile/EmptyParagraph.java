/*
 * Typesets through ChineseTypesetParagraph using the shared ReadSettings instance, null for the
 * two other objects and 0 for the last argument; the copy constructor copies through the parent.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** An empty line between paragraphs. */
public class EmptyParagraph extends ChineseTypesetParagraph {

    public EmptyParagraph(StringBuffer content, TextPanel2 panel) {
        super(content, panel, ReadSettings.getInstance(), null, null, 0);
    }

    public EmptyParagraph(EmptyParagraph copy) {
        super(copy);
    }
}
