/*
 * Fills one page of a locked chapter by reading paragraphs from the chapter reader and laying them
 * out downward from the top margin. Each layout call returns the next y, and the loop runs until y
 * reaches the page's content bottom. Once the reader's text is used up, a pay panel paragraph is
 * built and laid out after the text.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Paint;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPanel2;

/** Lays out the preview page of a locked chapter: its preview text paragraphs from the top, then its pay panel. */
public class PageDrawer {

    public static void drawPreview(Context context, TextPage page, ChapterParagraph reader, TextPanel2 typeSet,
                                   Paint paint, float topMargin) {
        float y = topMargin;
        float bottom = page.getMaxYForContent();
        ChapterData data;
        while (y < bottom) {
            // A location at or past the size means all text has been read, so what follows is the
            // pay panel.
            if (reader.getLocation() >= reader.getSize()) {
                // after the text: the pay panel, made by its type
                TextParagraph panel = TextParagraph.create2(reader, typeSet, ReadSettings.getInstance(),
                        reader.getFileName(), null, 0, -1, context);
                // If no panel can be built, the page ends where the text ended.
                if (panel == null) {
                    break;
                }
                page.addParagraph(panel);
                // layoutParagraph returns the y below the laid-out paragraph, which moves the loop
                // toward bottom.
                y = page.layoutParagraph(panel, y, paint, false);
                continue;
            }
            data = reader.readChapterData();
            // A null read ends the page with whatever was laid out so far.
            if (data == null) {
                break;
            }
            // Empty chapter data adds nothing; y is unchanged and the next read is tried.
            if (data.getLength() == 0) {
                continue;
            }
            TextParagraph p = TextParagraph.fromContent(new StringBuffer(data.getText()), typeSet);
            // A paragraph that cannot be built is skipped the same way.
            if (p == null) {
                continue;
            }
            page.addParagraph(p);
            y = page.layoutParagraph(p, y, paint, false);
        }
    }
}
