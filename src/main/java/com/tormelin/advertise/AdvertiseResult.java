package com.tormelin.advertise;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A loaded view ad (native or banner). {@link #show} puts it into a container; formats override
 * show or render.
 */
public abstract class AdvertiseResult extends AdContent {

    public void show(ViewGroup container, Bundle extras, NormalAdvertiseListener<AdvertiseResult> listener) {
        render(container, extras, listener);
    }

    public void render(ViewGroup container, Bundle extras, NormalAdvertiseListener<AdvertiseResult> listener) {
    }

    public void bindView(ViewGroup container, Bundle extras) {
        show(container, extras, null);
    }

    public void bindView(ViewGroup container, Bundle extras, NormalAdvertiseListener<AdvertiseResult> listener) {
        show(container, extras, listener);
    }

    public void dispose() {
        destroy();
    }
}
