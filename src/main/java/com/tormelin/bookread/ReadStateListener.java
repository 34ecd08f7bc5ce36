package com.tormelin.bookread;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.bookread.text.readfile.BookChapterInfo;

/** Told by {@link TextReadManager} when the reader shows a new chapter or closes. */
public interface ReadStateListener {

    void onChapterChanged(FragmentActivity activity, BookChapterInfo chapterInfo, ChapterDisplayInfo displayInfo);

    void onReadFinished();
}
