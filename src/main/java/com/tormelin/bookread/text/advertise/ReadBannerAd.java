package com.tormelin.bookread.text.advertise;

import android.view.View;

/** The banner ad shown with the reader menu; it is hidden while the menu is open. */
public class ReadBannerAd {

    private final View bannerView;

    public ReadBannerAd(View bannerView) {
        this.bannerView = bannerView;
    }

    public void onMenuShown() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }
}
