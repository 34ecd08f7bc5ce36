package com.tormelin.bookread.text.advertise;

import android.app.Activity;
import android.view.ViewStub;

/** The gift group entry of the reader; it keeps the stub the entry is inflated from. */
public class GiftGroupController {

    private final Activity activity;

    private final ViewStub stub;

    public GiftGroupController(Activity activity, ViewStub stub) {
        this.activity = activity;
        this.stub = stub;
    }
}
