package com.tormelin.advertise;

/**
 * Callbacks of a splash ad. Its click, close, exposure and pay events are named by placement and
 * scene (see NormalAdvertiseListener).
 */
public interface SplashAdvertiseListener extends NormalAdvertiseListener<AdResult> {
}
