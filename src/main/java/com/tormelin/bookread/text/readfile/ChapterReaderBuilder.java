package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.content.response.DelAdInfo;

import java.util.List;

/**
 * Adds the paragraphs shown after a chapter's text to its reader: for a preview chapter only the
 * pay panel; otherwise the author's words and links, the chapter score, the recommended book, the
 * chapter-end ad and the remove-ads entry. Types follow TextParagraph: 0 author's words, 1 link,
 * 4 pay info, 7 ad, 8 score, 9 remove ads, 11 recommended book.
 */
public class ChapterReaderBuilder {

    /** Inserted paragraphs have no text of their own; this keeps them from being dropped. */
    private static final String PLACEHOLDER = " ";

    private final CharOffsetReader reader;

    private BookChapterInfo preview;

    private boolean showAd = true;

    private ChapterData.AuthorWordInfo authorWord;

    private List<ChapterData.LinkInfo> links;

    private Response9085Data response;

    private AdvertiseParagraph.ParagraphData chapterEndAd;

    private DelAdInfo delAd;

    public ChapterReaderBuilder(CharOffsetReader reader) {
        this.reader = reader;
    }

    public void withPreview(BookChapterInfo chapter) {
        preview = chapter;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setAuthorInfo(ChapterData.AuthorWordInfo authorWord, List<ChapterData.LinkInfo> links) {
        this.authorWord = authorWord;
        this.links = links;
    }

    public void setResponse(Response9085Data response) {
        this.response = response;
    }

    public void setChapterEndAd(AdvertiseParagraph.ParagraphData data) {
        chapterEndAd = data;
    }

    public void setDelAd(DelAdInfo delAd) {
        this.delAd = delAd;
    }

    private void add(int type, String text, Object extra) {
        ChapterData data = new ChapterData(text == null || text.isEmpty() ? PLACEHOLDER : text, 0, type);
        data.extra = extra;
        reader.addExtra(data);
    }

    public void build() {
        if (preview != null) {
            add(4, null, preview);
            return;
        }
        if (authorWord != null) {
            add(0, authorWord.content, authorWord);
        }
        if (links != null) {
            for (ChapterData.LinkInfo link : links) {
                add(1, link.title, link);
            }
        }
        if (response != null) {
            add(8, null, response);
            if (response.pushDto != null) {
                add(11, null, response.pushDto);
            }
        }
        if (showAd && chapterEndAd != null) {
            add(7, null, chapterEndAd);
        }
        if (delAd != null) {
            add(9, null, delAd);
        }
    }
}
