package com.tormelin.common.data;

import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.content.response.ContentResponse;

/** A paid chapter the reader must confirm buying before it opens. */
public class ChapterBuyTipData {
    public ContentResponse.PandaChapterInfoForBinary chapter;
    public int chapterIndex;
    /** Where the chapter file goes once bought. */
    public String filePath;
    /** Set once the tip has been handled, so it is not shown again. */
    public boolean isReaded;
    public OnlineHanderObject object;
}
