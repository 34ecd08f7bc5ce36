package com.tormelin.advertise;

/** Callbacks of a shown ad. */
public interface NormalAdvertiseListener<T> extends AdvertiseCallback<T> {
    default void onADClicked(AdvertiseInfo info) {
    }

    default void onAdExposure(AdvertiseInfo info) {
    }

    default void onAdClose(AdvertiseInfo info) {
    }

    default void onPayEvent(AdvertiseInfo info) {
    }

    @Override
    default void onAdError(AdvertiseError error) {
    }
}
