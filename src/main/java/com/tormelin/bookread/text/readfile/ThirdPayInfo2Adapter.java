/*
 * Lists the third-party pay methods as tabs, and each holder draws its row for day or night and
 * for selected or not. The holder caches its day mode and refreshStyle applies it; dayModeOverride
 * on the adapter takes precedence, and onThemeChanged redraws only when the mode really changes.
 * Icons are either loaded straight into the image view or, on the read page, fetched as bitmaps
 * and set by hand. On the read page, a set icon or a failed load calls notifyViewUpdate, which
 * tells the ParagraphUpdateListener on the main thread so the page can lay itself out again.
 */
package com.tormelin.bookread.text.readfile;

import imageloader.ImageLoader;
import imagecallback.ImageLoadCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.ListItemPayTab2Binding;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.textpanel.ThemeListener;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ThemeUtils;

import java.lang.ref.WeakReference;

public class ThirdPayInfo2Adapter extends AbsRecycleViewAdapter<ThirdPayInfo, ThirdPayInfo2Adapter.PayTabViewHolder2> {
    /**
     * May be null, in which case notifyViewUpdate does nothing.
     */
    private final ParagraphUpdateListener viewUpdateListener;
    public static class PayTabViewHolder2 extends AbsRecycleViewHolder<ThirdPayInfo> implements ThemeListener {
        ListItemPayTab2Binding binding;
        /**
         * Boxed so onThemeChanged can compare against it. refreshStyle reads this cached value
         * instead of querying the theme, so only the constructor, onThemeChanged and the adapter's
         * dayModeOverride (taken up at each refreshStyle) change the mode.
         */
        private Boolean lastDayMode;
        /**
         * The four backgrounds are built once per holder, so refreshStyle only swaps them; all use
         * 7 dp corners and a 1 dp width argument.
         */
        private final Drawable dayNormalBg;
        private final Drawable daySelectedBg;
        private Drawable nightNormalBg;
        private Drawable nightSelectedBg;
        private final ThirdPayInfo2Adapter adapter;
        /**
         * The icon URL last chosen by refreshStyle. Load callbacks compare against it, so a
         * recycled holder ignores a bitmap meant for its earlier row.
         */
        private String boundIconUrl;

        public PayTabViewHolder2(View itemView, ThirdPayInfo2Adapter adapter) {
            super(itemView);
            binding = ListItemPayTab2Binding.bind(itemView);
            this.adapter = adapter;

            Context context = itemView.getContext();
            int corner = DeviceUtils.dpToPx(7f);
            // Read before the drawables are built; the binding is already set above, so this
            // reflects either the override or the view's theme.
            lastDayMode = isDayMode();
            dayNormalBg = DrawableUtils.createCardDrawable(context, backgroundColor(true,false), textColor(true,false), DeviceUtils.dpToPx(1), corner);
            daySelectedBg = DrawableUtils.createCardDrawable(context, backgroundColor(true,true), textColor(true,true), DeviceUtils.dpToPx(1), corner);
            nightNormalBg = DrawableUtils.createCardDrawable(context, backgroundColor(false,false), textColor(false,false), DeviceUtils.dpToPx(1), corner);
            nightSelectedBg = DrawableUtils.createCardDrawable(context, backgroundColor(false,true), textColor(false,true), DeviceUtils.dpToPx(1), corner);
        }

        private void notifyAdapter() {
            adapter.notifyViewUpdate();
        }

        private int backgroundColor(boolean isDayMode, boolean isSelected) {
            return isDayMode ? (isSelected ? Color.WHITE : Color.WHITE) : Color.parseColor("#0dffffff");
        }

        private int textColor(boolean isDayMode, boolean isSelected) {
            // Colors are fixed by day or night and by selection; for example, a selected day tab
            // uses "#fb606e".
            return Color.parseColor(isDayMode ? (isSelected ? "#fb606e" : "#e8e8e8") : (isSelected ? "#723437" : "#1affffff"));
        }

        private boolean isDayMode() {
            // 防止访问binding为空的场景
            if(binding == null){
                return true;
            }

            // The adapter override wins over the view's theme.
            if(adapter.dayModeOverride != null){
                return adapter.dayModeOverride;
            }

            return ThemeUtils.isDayMode(binding.getRoot());
        }

        @Override
        public void bind(ThirdPayInfo thirdPayInfo, int position) {
            // The tip is shown only when it is non-empty. A uiStyle of 2 marks a hot sale and gets
            // 15 dp of left padding instead of 7.
            boolean emptyTip = StringUtil.isEmpty(thirdPayInfo.tip);
            binding.disTv.setVisibility(emptyTip ? View.GONE : View.VISIBLE);

            if(!emptyTip){
                binding.disTv.setText(thirdPayInfo.tip);
                boolean isHot = thirdPayInfo.uiStyle == 2;
                binding.disTv.setPadding(DeviceUtils.dpToPx(isHot ? 15f : 7f), 0, DeviceUtils.dpToPx(4f), 0);
            }

            refreshStyle();
        }

        private void refreshStyle() {
            if(binding == null){
                return;
            }

            // An override set after the holder was built only takes effect here, when the row is
            // bound or refreshed again.
            if(adapter.dayModeOverride != null){
                lastDayMode = adapter.dayModeOverride;
            }
            boolean isDay = lastDayMode;
            ThirdPayInfo payInfo = getData();
            boolean isHotSale = payInfo.uiStyle == 2;
            binding.tipStyleBg.setBackgroundResource(isDay ? (isHotSale ? R.drawable.pay_way_hot_bg_day : R.drawable.pay_way_dis_bg_day) : (isHotSale ? R.drawable.pay_way_hot_bg_night : R.drawable.pay_way_dis_bg_night));
            // Hot sale tags get a wider minimum width, 46 dp instead of 33.
            binding.disTv.setMinimumWidth(DeviceUtils.dpToPx(isHotSale ? 46f : 33f));

            boolean selected = adapter.isSelected(payInfo);
            binding.disTv.setTextColor(isDay ? Color.WHITE : Color.parseColor("#999999"));

            // 根据是否是白天进行变化
            itemView.setBackground(isDay ? (selected ? daySelectedBg : dayNormalBg) : (selected ? nightSelectedBg : nightNormalBg));

            // At night the dark-theme icon is used if present; otherwise the regular icon is shown
            // at 60% alpha. For example, night mode with no imgUrlBlack loads imgUrl at 0.6.
            String icUrl = ( !isDay  && !StringUtil.isEmpty(payInfo.imgUrlBlack)) ? payInfo.imgUrlBlack : payInfo.imgUrl;
            boolean noBlack = !isDay  && StringUtil.isEmpty(payInfo.imgUrlBlack);
            binding.iconImg.setAlpha(noBlack ? 0.6f : 1f);
            boundIconUrl = icUrl;

            if(StringUtil.isEmpty(icUrl)){
                // Clears the icon so a recycled row does not keep the previous pay method's image.
                binding.iconImg.setImageBitmap(null);
            } else{
                if(ThirdPayInfo2Adapter.isInReadPage(adapter)){
                    // The weak reference lets the holder be collected while the load is pending.
                    // The URL checks below drop results for a different URL, or for a holder that
                    // has since been bound to another icon.
                    WeakReference<PayTabViewHolder2> ref = new WeakReference<>(this);
                    String expectUrl = icUrl;
                    ImageLoader.getInstance().getBitmap(ThreadHelper.appContext, icUrl, new ImageLoadCallback() {
                        @Override
                        public void onBitmapLoaded(String url, Bitmap bitmap) {
                            if(!expectUrl.equalsIgnoreCase(url)){
                                return;
                            }

                            PayTabViewHolder2 holder = ref.get();
                            if (holder != null && expectUrl.equalsIgnoreCase(holder.boundIconUrl)) {
                                PayTabViewHolder2.onBitmapLoaded(holder, bitmap, url);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            PayTabViewHolder2 holder = ref.get();
                            if (holder != null) {
                                // A failed load still tells the page to update, as long as the
                                // holder is alive.
                                notifyAdapterOf(holder);
                            }
                        }
                    });
                } else {
                    ImageLoader.getInstance().pullForImageView(icUrl, binding.iconImg);
                }
            }
        }

        static void notifyAdapterOf(PayTabViewHolder2 holder) {
            holder.notifyAdapter();
        }

        static void onBitmapLoaded(PayTabViewHolder2 holder, Bitmap bitmap, String url) {
            holder.setIconBitmap(bitmap, url);
        }

        private void setIconBitmap(Bitmap bitmap, String url) {
            // Null or recycled bitmaps are skipped, and in that case the page is not notified.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // An error while setting the bitmap is only logged, and the page is notified either
            // way.
            try {
                binding.iconImg.setImageBitmap(bitmap);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            adapter.notifyViewUpdate();
        }

        @Override
        public void onThemeChanged() {
            if(binding == null){
                return;
            }

            // While an override is set, theme changes are ignored; the override is applied on the
            // next refreshStyle.
            if(adapter.dayModeOverride != null){
                return;
            }

            boolean isDayMode = isDayMode();
            // Skips the redraw when the cached mode already matches, so repeated theme events cost
            // nothing.
            if(lastDayMode != null && lastDayMode == isDayMode){
                return;
            }

            lastDayMode = isDayMode;
            refreshStyle();
        }
    }

    public ThirdPayInfo2Adapter(Context context) {
        this(context, null);
    }

    public ThirdPayInfo2Adapter(Context context, ParagraphUpdateListener updateListener) {
        this(context,updateListener,false);
    }

    public ThirdPayInfo2Adapter(Context context, ParagraphUpdateListener updateListener,boolean inReadPage) {
        super(context);
        this.viewUpdateListener = updateListener;
        this.inReadPage = inReadPage;
    }

    public void notifyViewUpdate() {
        // Calls from other threads are dropped rather than posted, so background callers trigger
        // no update.
        if (DeviceUtils.isOnMainThread()) {
            if (viewUpdateListener != null) {
                viewUpdateListener.onViewUpdate();
            }
        }
    }

    @NonNull
    @Override
    public PayTabViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflateView(R.layout.list_item_pay_tab_2);
        return new PayTabViewHolder2(view, this);
    }

    private boolean inReadPage;

    /** Selects the pay method; the holders show it as selected. */
    public void setSelected(ThirdPayInfo info) {
        setSelectItem(info);
    }

    /** true: one pay method is selected at a time; false: several can be. */
    public void setMode(boolean single) {
        setMode(single ? MODE_SINGLE : MODE_MULTIPLE);
    }

    private static boolean isInReadPage(ThirdPayInfo2Adapter adapter) {
        return adapter.inReadPage;
    }

    /**
     * Non-null forces day (true) or night (false) for every holder, whatever the view's theme.
     * Rows already shown take it up when they are bound again.
     */
    public Boolean dayModeOverride = null;
}
