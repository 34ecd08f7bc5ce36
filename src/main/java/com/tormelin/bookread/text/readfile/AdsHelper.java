package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.bookread.setting.ReadSettings;

import java.util.ArrayList;

/**
 * The "watch ads" part of the pay view: shown when the chapter can be unlocked by ads, that is
 * when it cannot be bought now, the user is no VIP and the server offers ad unlocks.
 */
public class AdsHelper {

    private final View view;

    private final PageViewFactory.PageViewSpec spec;

    public AdsHelper(View view, PageViewFactory.PageViewSpec spec) {
        this.view = view;
        this.spec = spec;
    }

    public void update(boolean enableBuy, boolean isVip, ArrayList<MulityWMLInfo> wmlInfos, int status) {
        boolean show = !enableBuy && !isVip && wmlInfos != null && !wmlInfos.isEmpty() && status >= 0;
        view.setTag(show ? wmlInfos : null);
    }

    /** Dims the skin views at night. */
    public void applyTheme() {
        View[] views = spec.getSkinViews();
        if (views == null) {
            return;
        }
        float alpha = ReadSettings.getInstance().isDayMode() ? 1f : 0.8f;
        for (View v : views) {
            if (v != null) {
                v.setAlpha(alpha);
            }
        }
    }
}
