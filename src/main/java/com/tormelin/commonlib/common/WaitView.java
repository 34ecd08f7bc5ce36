package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Intent;

/** A screen (activity or fragment) that can show the wait indicator and start activities. */
public interface WaitView {
    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);

    void showWait();

    void hideWait();
}
