package com.anythink.nativead.api;

import android.view.View;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): a loaded native ad (the stand-in never loads one). The SDK spells its release "destory". */
public abstract class NativeAd {
    public abstract ATNativeMaterial getAdMaterial();

    public abstract void renderAdContainer(ATNativeAdView view, View selfRenderView);

    public abstract void setNativeEventListener(ATNativeEventListener listener);

    public abstract void destory();
}
