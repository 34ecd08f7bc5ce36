package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** A link after the chapter text: its title is set as text and keeps the link to open. */
public class TextChapterParagraph extends ChineseTypesetParagraph {

    private final ChapterData.LinkInfo link;

    public TextChapterParagraph(StringBuffer content, ChapterData.LinkInfo link, TextPanel2 panel) {
        super(content, panel, ReadSettings.getInstance(), null, null, 0);
        this.link = link;
    }

    public TextChapterParagraph(TextChapterParagraph copy) {
        super(copy);
        this.link = copy.link;
    }
}
