package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/**
 * The author's words after a chapter, set as text. The author image beside them has a fixed size
 * and sits offsetX left of the first character (pixels).
 */
public class AuthorWordParagraph extends ChineseTypesetParagraph {

    public static int width = 48;

    public static int height = 48;

    public static int offsetX = 56;

    private final ChapterData.AuthorWordInfo info;

    public AuthorWordParagraph(StringBuffer content, ChapterData.AuthorWordInfo info, TextPanel2 panel,
                               ReadSettings settings, int emptyLineType) {
        super(content, panel, settings, null, null, emptyLineType);
        this.info = info;
    }

    public AuthorWordParagraph(AuthorWordParagraph copy) {
        super(copy);
        this.info = copy.info;
    }
}
