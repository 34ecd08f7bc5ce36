package com.tormelin.advertise;

import android.content.Context;
import android.widget.FrameLayout;

/** The container a network's ad view is put into; it frees the ad and follows the style. */
public abstract class AdvertiseWrapperView extends FrameLayout implements AdDisposable, StyleChangeListener {
    public AdvertiseWrapperView(Context context) {
        super(context);
    }
}
