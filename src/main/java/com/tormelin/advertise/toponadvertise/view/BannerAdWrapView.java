/*
 * Wraps a TopOn banner view in a FrameLayout so the ad layer can dispose of it through
 * AdDisposable. The banner is attached once, at construction, and dispose destroys it and removes
 * the child views.
 */
package com.tormelin.advertise.toponadvertise.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.anythink.banner.api.ATBannerView;
import com.tormelin.advertise.AdDisposable;
import com.tormelin.advertise.AdStyleListener;

public class BannerAdWrapView extends FrameLayout implements AdDisposable,AdStyleListener {
    private ATBannerView adView;

    public BannerAdWrapView(@NonNull Context context,ATBannerView adView) {
        super(context);
        this.adView = adView;
        addView(adView);
    }

    @Override
    public void dispose() {
        if (this.adView!=null) {
            this.adView.destroy();
            removeAllViews();
        }
    }

    @Override
    public void onStyleChange(int style) {

    }
}
