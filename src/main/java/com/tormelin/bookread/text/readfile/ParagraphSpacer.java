/*
 * Lays out the gap after the chapter text as a typeset paragraph of the given content, using the
 * reader's shared settings.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** Space between the chapter text and what follows it. */
public class ParagraphSpacer extends ChineseTypesetParagraph {

    public ParagraphSpacer(StringBuffer content, TextPanel2 panel) {
        // Unlike LockedParagraph, the empty line type is always 0 here.
        super(content, panel, ReadSettings.getInstance(), null, null, 0);
    }

    public ParagraphSpacer(ParagraphSpacer copy) {
        super(copy);
    }
}
