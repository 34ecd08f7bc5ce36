package com.tormelin.advertise;

import android.os.Bundle;

import java.util.Map;

/**
 * Callbacks of a shown ad. It is also an AdListener, so the networks of that style report to it;
 * the events named by placement and scene (TopOn) reach the AdvertiseInfo callbacks.
 */
public interface NormalAdvertiseListener<T> extends AdvertiseCallback<T>, AdListener<T> {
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

    default void onADClicked(String placementId, String sceneId, Bundle extra, Map<String, Object> extraInfo) {
        onADClicked(placementInfo(placementId, sceneId, extraInfo));
    }

    default void onAdExposure(String placementId, String sceneId, Bundle extra, Map<String, Object> extraInfo) {
        onAdExposure(placementInfo(placementId, sceneId, extraInfo));
    }

    default void onAdClose(String placementId, String sceneId, Bundle extra, Map<String, Object> extraInfo) {
        onAdClose(placementInfo(placementId, sceneId, extraInfo));
    }

    /** payMessage holds the paid-event values of the impression. */
    default void onPayEvent(String placementId, String sceneId, Bundle extra, Map<String, Object> extraInfo,
            Map<String, Object> payMessage) {
        AdvertiseInfo info = placementInfo(placementId, sceneId, extraInfo);
        info.setPaidEventParams(payMessage);
        onPayEvent(info);
    }

    /** A TopOn ad of placementId shown in scene sceneId. */
    private static AdvertiseInfo placementInfo(String placementId, String sceneId, Map<String, Object> extraInfo) {
        AdvertiseInfo info = new AdvertiseInfo(AdSdkType.TOP_ON, AdType.SPLASH, null, placementId);
        info.source = sceneId;
        info.extraInfo = extraInfo;
        return info;
    }
}
