package com.tormelin.bookread.text.readfile;

import com.fenberen.pay.base.GoogleRechargeObservable;

/** Told by the chapter loading of the reader. */
public interface ChapterLoadListener {
    void onNdAction(ChapterData data);

    void onHalfScreenAction(ChapterData halfScreenModel);

    void checkPreviewExposure();

    void onGoogleRecharge(GoogleRechargeObservable.GoogleResult result);
}
