package com.anythink.banner.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): the banner frame. */
public class ATBannerView extends FrameLayout {
    public ATBannerView(Context context) {
        super(context);
    }

    public ATBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        removeAllViews();
    }
}
