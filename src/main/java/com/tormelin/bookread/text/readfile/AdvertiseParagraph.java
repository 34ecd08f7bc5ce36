/*
 * Shows an advertisement as a paragraph in the reading panel, either at the top of a page or after
 * chapter text. bindView marks the paragraph attached and, when ads are enabled, posts loadAd. At
 * page start, loadAd reuses an ad the shared warehouse already holds; otherwise it requests the
 * configured ads one at a time and moves to the next entry after each error. A loaded result is
 * shown in the ad container, and its exposure callback reveals the optional remove-ad panel and
 * switches the placeholder background. recycle clears the attached flag, cancels the pending
 * request and releases the shown ad, so callbacks that arrive later do nothing.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdvertiseCallback;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseHelper2;
import com.tormelin.advertise.AdvertiseHelper2.AdItem;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseResult;
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseOwner;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.ChangduNormalAdvertiseAdapter;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.content.response.DelAdInfo;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseParagraph extends BaseParagraph<FrameLayout> {
    /**
     * Set to true on exposure and back to false in resetView; refreshTheme uses it to choose
     * between the grey banner background and the translucent placeholder.
     */
    private boolean adLoaded = false;
    private boolean vertical = false;
    /**
     * True from bindView until recycle; each load step and callback checks it, so results that
     * arrive after recycle are ignored.
     */
    private boolean attached = false;
    private ImageView defaultBg;
    private FrameLayout adContainer;
    private FrameLayout frame;
    private TextView removeAdView;
    private View removeAdPanel;
    private ParagraphData paraData;
    private AdvertiseResult viewResult;
    /**
     * Taken from the Context only when that Context is a WareHouseOwner; while it is null, no ad
     * is requested.
     */
    ViewAdvertiseWareHouse adWareHouse;
    /**
     * The outstanding request, kept so that recycle can cancel it.
     */
    ViewAdvertiseWareHouse.PendingRequest adRequest;

    /**
     * advertises is the ordered fallback list that loadAdAt walks, sceneId goes to analytics and
     * the display adapter, and delAdInfo controls the remove-ad panel.
     */
    public static class ParagraphData {
        public List<AdItem> advertises;
        public int sceneId;
        public DelAdInfo delAdInfo;
    }

    public AdvertiseParagraph(Context context, StringBuffer content, ParagraphData paraData, TextPanel2 textPanel) {
        super(context,content,textPanel.getWidth());
        this.paraData = paraData;

        adWareHouse = null;
        if (context instanceof WareHouseOwner) {
            adWareHouse = ((WareHouseOwner) context).getWareHouse();
        }

        adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        defaultBg = (ImageView) itemView.findViewById(R.id.default_bg);
        // The placeholder colour stays until an ad is exposed.
        resetBackground();

        removeAdView = (TextView) itemView.findViewById(R.id.remove_ad);
        removeAdPanel = itemView.findViewById(R.id.panel_remove_ad);

        // The remove-ad panel gets a rounded 3dp backdrop of black at 65% alpha, with the arrow
        // tinted white to match.
        ViewCompat.setBackground(removeAdPanel, DrawableUtils.createRoundDrawable(removeAdPanel.getContext(), ColorUtils.withAlpha(Color.BLACK, 0.65F), BitmapUtil.dpToPx(3f)));

        ImageView arrowImg = (ImageView) itemView.findViewById(R.id.arrow);
        arrowImg.setImageDrawable(ResourceUtil.getTintedDrawable(Color.WHITE, R.drawable.user_more_info_arrow));
    }

    private void resetBackground() {
        applyBackground(false);
    }

    private void applyBackground(boolean serverBanner) {
        // Night mode takes priority with white at 45% alpha; otherwise an exposed ad gets opaque
        // grey and the placeholder gets white at 20% alpha.
        int backgroundColor = ReadSettings.getInstance().isNightMode() ? ColorUtils.withAlpha(Color.WHITE, 0.45F) : (serverBanner ? Color.parseColor("#8C8C8D") : ColorUtils.withAlpha(Color.WHITE, 0.2F));
        ViewCompat.setBackground(defaultBg, DrawableUtils.createRoundDrawable(defaultBg.getContext(), backgroundColor, BitmapUtil.dpToPx(4f)));
    }

    /**
     * A start offset of zero or less means the paragraph opens the page, which selects the
     * page-insert analytics labels and enables warehouse reuse and orientation switching.
     */
    private boolean isPageStart() {
        return getStart() <= 0;
    }

    /**
     * Only these four views and the paragraph data are carried over. The views are the source's
     * own instances, shared rather than recreated.
     */
    public AdvertiseParagraph(AdvertiseParagraph paragraph) {
        super(paragraph);
        // The warehouse, flags and pending request are not carried over, so on the copy loadAd and
        // loadAdAt stop at their null-warehouse check.
        this.paraData = paragraph.paraData;
        this.defaultBg = paragraph.defaultBg;
        this.adContainer = paragraph.adContainer;
        this.removeAdView = paragraph.removeAdView;
        this.removeAdPanel = paragraph.removeAdPanel;
    }

    private void loadAd() {
        if (!attached) {
            return;
        }

        if (adContainer == null) {
            return;
        }

        final List<AdItem> advertises = paraData.advertises;

        if (adWareHouse == null) {
            return;
        }

        // At page start, an ad the warehouse has already loaded for these items is shown directly
        // without a new request; otherwise the fallback chain starts at index 0.
        if (isPageStart()) {
            AdvertiseResult loadedAd = adWareHouse.findLoadedAd(advertises);
            if (loadedAd != null) {
                showAd(loadedAd);
                return;
            }
        }

        loadAdAt(advertises, 0);
    }

    /**
     * Runs on exposure. Unlike showAd, it also reports an exposure of the remove-ad link, then
     * removes the placeholder image, marks the ad loaded, applies the banner background and
     * requests a relayout.
     */
    private void updateRemoveAd() {
        boolean isRemoved = paraData != null && paraData.delAdInfo != null && paraData.delAdInfo.isShowDelAd
                && !util.StringUtils.isEmpty(paraData.delAdInfo.delAdRemark);
        removeAdPanel.setVisibility(isRemoved ? View.VISIBLE : View.GONE);
        if (isRemoved) {
            removeAdView.setText(paraData.delAdInfo.delAdRemark);
            NdActionParser.reportSaExpose(paraData.delAdInfo.delAdUrl);
        }

        defaultBg.setImageDrawable(null);
        adLoaded = true;

        applyBackground(true);
        notifyLayoutChanged();
    }

    private void showAd(AdvertiseResult advertiseViewResult) {
        viewResult = advertiseViewResult;
        if (viewResult == null) {
            return;
        }

        boolean isRemoved = paraData != null && paraData.delAdInfo != null && paraData.delAdInfo.isShowDelAd
                && !util.StringUtils.isEmpty(paraData.delAdInfo.delAdRemark);
        removeAdPanel.setVisibility(isRemoved ? View.VISIBLE : View.GONE);
        if (isRemoved) {
            removeAdView.setText(paraData.delAdInfo.delAdRemark);
        }

        // The exposure callback reaches the paragraph through this weak reference and does nothing
        // once the paragraph has been collected.
        final WeakReference<AdvertiseParagraph> advertiseParagraphWeakReference = new WeakReference<>(this);
        Activity activity = ActivityResolver.getActivity(adContainer);
        int sceneId = paraData.sceneId;
        // The label passed to the adapter distinguishes page-start ads from chapter-end ads.
        String position = isPageStart()?"pageInsertShow":"chapterEndNativeAdShow";
        viewResult.show(adContainer, null, new ChangduNormalAdvertiseAdapter(activity, sceneId, position){
            @Override
            public void onADClicked(AdvertiseInfo info) {
                super.onADClicked(info);
            }

            @Override
            public void onAdExposure(AdvertiseInfo advertiseInfo) {
                super.onAdExposure(advertiseInfo);
                AdvertiseParagraph advertiseParagraph = advertiseParagraphWeakReference.get();
                if (advertiseParagraph != null) {
                    onAdExposed(advertiseParagraph);
                }
            }
        });
    }

    /**
     * Requests advertises[index] on its own. On error it reports and retries with index + 1, and
     * an out-of-range index ends the chain silently. For example, with three items of which all
     * fail, the call with index 3 returns at the bounds check and the placeholder stays.
     */
    private void loadAdAt(final List<AdItem> advertises, final int index) {
        if (!attached) {
            return;
        }

        if (adContainer == null) {
            return;
        }

        if (adWareHouse == null) {
            return;
        }

        if (index < 0 || index >= advertises.size()) {
            return;
        }

        AdItem adItem = advertises.get(index);

        boolean pageStart = isPageStart();
        // Only a page-start ad may switch orientation, and the relayout happens before the request
        // is sent.
        if (pageStart && adItem.isVertical != vertical) {
            setVertical(adItem.isVertical);
            notifyLayoutChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SOURCE", "Core1");
        bundle.putBoolean("KEY_IS_VERTICAL", adItem.isVertical);
        String position = pageStart?"pageInsertLoad":"chapterEndNativeAdLoad";
        bundle.putString("position", position);

        List<AdItem> currentItems = new ArrayList<>();
        // Each fallback step gets its own one-item request.
        currentItems.add(adItem); // 只请求一个广告

        final WeakReference<AdvertiseParagraph> advertiseParagraphWeakReference = new WeakReference<>(this);
        adRequest = adWareHouse.requestAd(currentItems, bundle, new AdvertiseCallback<AdvertiseResult>() {
            @Override
            public void onAdError(AdvertiseError advertiseError) {
                AdvertiseParagraph advertiseParagraph = advertiseParagraphWeakReference.get();
                if (advertiseParagraph == null) {
                    return;
                }

                // A paragraph recycled while the request was pending neither reports the error nor
                // continues the chain.
                if (!advertiseParagraph.attached) {
                    return;
                }

                AnalyticsReporter.reportAdErrorAtPosition(advertiseError, position);
                retryLoadAd(advertiseParagraph, advertises, index + 1);
            }

            @Override
            public void onAdLoad(AdvertiseResult advertiseViewResult) {
                AdvertiseParagraph advertiseParagraph = advertiseParagraphWeakReference.get();
                if (advertiseParagraph == null || !advertiseParagraph.attached) {
                    return;
                }
                onAdLoadedResult(advertiseParagraph, advertiseViewResult);
            }
        });
    }

    /**
     * Records the orientation; the padding it applies is the same padding that resetView sets.
     */
    private void setVertical(boolean adItem) {
        vertical = adItem;
        this.itemView.setPadding(PanelMetrics.paddingLeft, 0, PanelMetrics.paddingRight, 0);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Cleared first so that callbacks already in flight see the paragraph as detached.
        attached = false;

        if (adRequest != null) {
            if (adWareHouse != null) {
                adWareHouse.cancelRequest(adRequest);
            }

            adRequest = null;
        }

        if (viewResult != null) {
            AdvertiseHelper2.release(viewResult); // 释放广告相关资源
            viewResult = null;
        }

        // After this the container is null, so later loadAd or loadAdAt calls on this instance
        // return at their null check.
        if (adContainer != null) { // 清空父布局广告内容
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    @Override
    protected int calcTopMargin(float height) {
        if (ReadSettings.getInstance().getReadMode() == 0) {
            return 0;
        } else {
            int h = BitmapUtil.dpToPx(400f);
            int topMargin = BitmapUtil.dpToPx(30f);
            return Math.max(topMargin, (int) ((height - h) / 2f));
        }
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // Passing adLoaded keeps the grey banner after an exposure instead of reverting to the
        // placeholder colour.
        applyBackground(adLoaded);
        AdvertiseHelper2.updateNightMode(adContainer, ReadSettings.getInstance().isNightMode());
    }

    @Override
    public void reportShow() {
        super.reportShow();

        Activity activity = ActivityResolver.getActivity(getActivityContext());
        // Scene id 0 is reported when there is no paragraph data.
        AdAnalytics.reportAdShow(activity, paraData == null ? 0 : paraData.sceneId);
    }

    @Override
    public void bindView(ViewGroup parent) {
        super.bindView(parent);

        attached = true;
        if (DeviceUtils.isAdEnabled()) {
            final WeakReference<AdvertiseParagraph> advertiseParagraphWeakReference = new WeakReference<>(this);
            // Loading is posted on the parent so that it runs after binding, and the posted task
            // skips a paragraph that has already been collected.
            ThreadHelper.post(parent, () -> {
                AdvertiseParagraph advertiseParagraph = advertiseParagraphWeakReference.get();
                if (advertiseParagraph != null) {
                    advertiseParagraph.loadAd();
                }
            });
        }

        removeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the same view within 1000ms is dropped.
                if (!BitmapUtil.canClick(v.hashCode(), 1000)) {
                    return;
                }

                String adUrl = (paraData != null && paraData.delAdInfo != null) ? paraData.delAdInfo.delAdUrl : "";
                if (!StringUtil.isEmpty(adUrl)) {
                    // Appends request_code 178 to the URL; the hosting activity is cast to
                    // BaseActivity to execute the action.
                    String ndActionUrl = NdActionParser.addPara(adUrl, "request_code", 178);
                    ((BaseActivity) ActivityResolver.getActivity(removeAdView)).executeNdAction(ndActionUrl);
                }
            }
        });
        // The panel stays hidden until showAd or an exposure finds remove-ad info to show.
        removeAdPanel.setVisibility(View.GONE);
    }

    @Override
    FrameLayout createView(Context context) {
        // Inflated without a parent, so the frame starts with no layout params, a case that
        // resetView handles.
        return (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_chapter_advertise, null);
    }

    @Override
    void resetView(FrameLayout frame) {
        adLoaded = false;

        defaultBg.setImageResource(R.drawable.icon_default_native_advertise);
        frame.setPadding(PanelMetrics.paddingLeft, 0, PanelMetrics.paddingRight, 0);
        // The width is the layout width minus both horizontal paddings and the height wraps the
        // ad; existing params are edited in place, otherwise new ones are set.
        int width = (int) (getWidthForLayout() - PanelMetrics.paddingLeft - PanelMetrics.paddingRight);
        ViewGroup.LayoutParams layoutParams = frame.getLayoutParams();
        if (layoutParams == null) {
            frame.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private static void onAdExposed(AdvertiseParagraph instance) {
        instance.updateRemoveAd();
    }

    /**
     * The load, error and exposure callbacks forward to the instance through these static helpers.
     */
    private static void onAdLoadedResult(AdvertiseParagraph instance, AdvertiseResult advertiseViewResult) {
        instance.showAd(advertiseViewResult);
    }

    private static void retryLoadAd(AdvertiseParagraph instance, List<AdItem> advertises, int index) {
        instance.loadAdAt(advertises, index);
    }
}
