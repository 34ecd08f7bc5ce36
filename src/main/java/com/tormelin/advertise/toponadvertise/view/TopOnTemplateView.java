/*
 * Base layout for TopOn native ad templates. onFinishInflate looks up the CTA, media, background,
 * ad-notification and rating views by id. bindAd fills them from the ad's material through
 * TopOnNativeImpl.ViewBinder and renders the ad into an ATNativeAdView, and dispose releases both
 * SDK objects. Subclasses style the CTA by overriding setCallActionBg, which runs with style 1
 * after inflation and again on each onStyleChange.
 */
package com.tormelin.advertise.toponadvertise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.tormelin.advertise.AdDisposable;
import com.tormelin.advertise.AdStyleListener;
import com.tormelin.advertise.toponadvertise.R;
import com.tormelin.advertise.toponadvertise.TopOnNativeImpl;
import com.willy.ratingbar.ScaleRatingBar;

public class TopOnTemplateView extends ConstraintLayout implements AdDisposable, AdStyleListener {
    private NativeAd nativeAd;
    public ATNativeAdView adView;
    protected TextView ctaView;
    private ViewGroup mediaContainer;
    protected View adNotificationView;
    private ConstraintLayout backgroundView;
    private ScaleRatingBar ratingBar;


    private void refreshView(){
        invalidate();
        requestLayout();
    }
    @Override
    public void dispose() {
        // Each reference is nulled after being destroyed, so a repeated dispose or release does
        // nothing.
        if (this.adView != null) {
            this.adView.destory();
            this.adView = null;
        }
        if (this.nativeAd!=null){
            this.nativeAd.destory();
            this.nativeAd = null;
        }
    }

    /**
     * Binds the material into this view's children first, then swaps the container: the previously
     * held ATNativeAdView is destroyed, and renderAdContainer runs only when a new container is
     * given.
     */
    public void bindAd(ViewGroup inflateParent,NativeAd nativeAd,ATNativeAdView adView,ATNativePrepareInfo atNativePrepareInfo) {
        this.nativeAd = nativeAd;
        TopOnNativeImpl.ViewBinder.bind(getContext(),inflateParent,nativeAd.getAdMaterial(),this,atNativePrepareInfo);
        if (this.adView !=null){
            this.adView.destory();
        }
        if (adView!=null){
            this.adView = adView;
            nativeAd.renderAdContainer(adView,this);
        }
    }

    public TopOnTemplateView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ctaView = findViewById(R.id.cta);
        mediaContainer = findViewById(R.id.media_view);
        backgroundView = findViewById(R.id.background);
        adNotificationView = findViewById(R.id.ad_notification_view);
        ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setEnabled(false);
        // Style 1 is applied here because ctaView and adNotificationView are only assigned once
        // inflation finishes.
        setCallActionBg(1);
    }

    public TopOnTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopOnTemplateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public TopOnTemplateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    public void release(){
        dispose();
    }

    protected void setCallActionBg(int style) {

    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; e.g. 19 dp at density 2.75 gives
     * 52.25+0.5, which becomes 52.
     */
    protected int dpToPx(float dpScale){
        return  (int) (dpScale * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void refresh(){
        refreshView();
    }

    @Override
    public void onStyleChange(int style) {
        setCallActionBg(style);
    }
}
