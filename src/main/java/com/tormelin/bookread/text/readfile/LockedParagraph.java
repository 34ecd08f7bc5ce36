/*
 * Lays out a locked chapter's notice as typeset text with the reader's shared settings; the copy
 * constructor duplicates an existing notice.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** The notice text of a locked chapter. */
public class LockedParagraph extends ChineseTypesetParagraph {

    public LockedParagraph(StringBuffer content, TextPanel2 panel, int emptyLineType) {
        // The emptyLineType is passed through unchanged, and the two other arguments are left
        // null.
        super(content, panel, ReadSettings.getInstance(), null, null, emptyLineType);
    }

    public LockedParagraph(LockedParagraph copy) {
        super(copy);
    }
}
