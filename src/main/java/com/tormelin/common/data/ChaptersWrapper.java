package com.tormelin.common.data;

import com.tormelin.content.response.ContentResponse;

import java.util.List;

/** A loaded page of a book's chapters; readNow asks to open the current chapter at once. */
public class ChaptersWrapper {
    public List<ContentResponse.PandaChapterInfoForBinary> chapters;
    /** The whole-book offer to show before opening, or null. */
    public FullBookData bookData;
    public boolean readNow;
}
