package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Paint;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** Lays out the preview page of a locked chapter: its preview text paragraphs from the top. */
public class PageDrawer {

    public static void drawPreview(Context context, TextPage page, ChapterParagraph reader, TextPanel2 typeSet,
                                   Paint paint, float topMargin) {
        float y = topMargin;
        float bottom = page.getMaxYForContent();
        ChapterData data;
        while (y < bottom && (data = reader.readChapterData()) != null) {
            if (data.getLength() == 0) {
                continue;
            }
            TextParagraph p = TextParagraph.fromContent(new StringBuffer(data.getText()), typeSet);
            if (p == null) {
                continue;
            }
            page.addParagraph(p);
            y = page.layoutParagraph(p, y, paint, false);
        }
    }
}
