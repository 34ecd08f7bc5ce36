package com.tormelin.content.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/**
 * Holds the chapter buy state for the whole app, so the reader and the chapter list see the same
 * bought chapters.
 */
public class ChapterStateHolder {
    private static final MutableLiveData<ReadChapterViewModel.ChapterBuyState> SHARED_EVENT = new MutableLiveData<>();

    public static MutableLiveData<ReadChapterViewModel.ChapterBuyState> getSharedEvent() {
        return SHARED_EVENT;
    }
}
