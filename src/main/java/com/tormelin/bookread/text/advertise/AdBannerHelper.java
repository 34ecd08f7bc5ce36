/*
 * Keeps a banner's visibility tied to a link string and opens that link through ActionRouter when
 * tapped. The click listener reads the link field at tap time, so a later setLink changes what a
 * tap opens without registering the listener again.
 */
package com.tormelin.bookread.text.advertise;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.commonlib.common.ActionRouter;

/** The points banner of the reader menu: shown while it has a link, which a tap opens. */
public class AdBannerHelper {

    private final Activity activity;

    private final View bannerView;

    private String link;

    public AdBannerHelper(Activity activity, View bannerView) {
        this.activity = activity;
        this.bannerView = bannerView;
        bannerView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(link)) {
                ActionRouter.openUrl(activity, link);
            }
        });
    }

    public void setLink(String link) {
        this.link = link;
        refresh();
    }

    public void refresh() {
        bannerView.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
    }

    /**
     * Removing the listener stops the view from holding this helper and its activity. The view's
     * visibility is left as it is until the next refresh.
     */
    public void release() {
        bannerView.setOnClickListener(null);
        link = null;
    }
}
