package com.tormelin.content.viewmodel;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.commonlib.viewmodel.SingleLiveEvent;

/**
 * Holds the chapter buy state for the whole app, so the reader and the chapter list see the same
 * bought chapters.
 */
public class ChapterStateHolder {
    private static final SingleLiveEvent<ReadChapterViewModel.ChapterBuyState> SHARED_EVENT = new SingleLiveEvent<>();

    public static SingleLiveEvent<ReadChapterViewModel.ChapterBuyState> getSharedEvent() {
        return SHARED_EVENT;
    }
}
