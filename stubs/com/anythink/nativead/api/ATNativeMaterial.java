package com.anythink.nativead.api;

import android.view.View;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): a native ad's assets. */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    Double getStarRating();

    /** The network's media view, or null when the ad has none. */
    View getAdMediaView(Object... args);
}
