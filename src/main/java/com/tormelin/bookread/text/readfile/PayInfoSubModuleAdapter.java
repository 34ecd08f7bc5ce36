/*
 * Shows a pay page's subscription modules. Style 0 gets a card layout, style 2 an empty view, and
 * every other style the membership layout. Holders bind a card through the card and countdown
 * helpers, or fill a membership's texts and start its countdown. All holders share the one
 * countdown callback given at construction. Replacing the data asks the paragraph listener to
 * redraw, and each attach reports an exposure to the callback and, for modules with a membership
 * offer, to the membership click listener.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.SubscribeModule;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutPayCardNewBinding;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;

import java.util.List;

/**
 * The subscription modules of a pay page, in a pager or a list: a card (style 0), a membership
 * (styles 1 and 6) or a banner (style 2). A tap goes to the item click listener with the module
 * as the view tag; exposures go to the callback. As the pager's transformer, the pages beside the
 * current one are shown a little smaller.
 */
public class PayInfoSubModuleAdapter extends AbsRecycleViewAdapter<SubscribeModule, PayInfoSubModuleAdapter.PayInfoSubModuleHolder>
        implements ViewPager2.PageTransformer {

    private static final int TYPE_CARD = 0;
    private static final int TYPE_SVIP = 1;
    private static final int TYPE_BANNER = 2;

    public static class PayInfoSubModuleHolder extends AbsRecycleViewHolder<SubscribeModule> {

        /**
         * This is the adapter's shared callback, so ticks from every holder's countdown reach the
         * same place.
         */
        private final CountdownView.CountdownCallback<CustomCountDowView> countdown;

        public PayInfoSubModuleHolder(View itemView, CountdownView.CountdownCallback<CustomCountDowView> countdown) {
            super(itemView);
            this.countdown = countdown;
        }

        public SubscribeModule getModule() {
            return getData();
        }

        /** The offer of the module, or null for a banner. */
        private AbsMoneyPrice getOffer() {
            SubscribeModule m = getData();
            // Style 0 reads newBonus and any other style reads svip. A style 0 module without
            // newBonus yields null here even when it has svip.
            return m == null ? null : m.style == 0 ? m.newBonus : m.svip;
        }

        /** The recharge tracking data of the module's offer. */
        public String getSourceName() {
            AbsMoneyPrice offer = getOffer();
            return offer == null ? null : offer.rechargeSensorsData;
        }

        /** Seconds left of the module's limited offer. */
        public int getSourceIndex() {
            AbsMoneyPrice offer = getOffer();
            // The left time is narrowed to int, and a module with no offer gives 0.
            return offer == null ? 0 : (int) offer.getActLeftTime();
        }

        @Override
        public void bindItem(SubscribeModule module, int position) {
            // A style 0 module lacking newBonus is not skipped: it falls to the membership branch
            // when it has svip, and otherwise nothing is bound.
            if (module.style == 0 && module.newBonus != null) {
                CardInfoHolder.bindCard(LayoutPayCardNewBinding.bind(itemView), module.newBonus, false);
                CoinChargeHolder.bindTopCountdown(itemView, module.newBonus, countdown);
            } else if (module.svip != null) {
                setText(R.id.title, module.svip.title);
                setText(R.id.sub_title, module.svip.subTitle);
                // The button shows btnText, or the title when btnText is empty or null.
                setText(R.id.action, TextUtils.isEmpty(module.svip.btnText) ? module.svip.title : module.svip.btnText);
                View view = itemView.findViewById(R.id.count_down);
                if (view instanceof CustomCountDowView) {
                    CustomCountDowView countDown = (CustomCountDowView) view;
                    long left = module.svip.getActLeftTime();
                    // The countdown view is hidden when no time is left.
                    countDown.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
                    if (left > 0) {
                        countDown.setTickListener(1000, countdown);
                        // Ticks come every 1000 ms. The left time is in seconds, so 90 seconds
                        // left starts a 90000 ms countdown.
                        countDown.startCountdown(left * 1000L);
                    }
                }
            }
        }

        private void setText(int id, String text) {
            // Missing or non-text views are skipped, so a layout lacking one of these ids still
            // binds.
            View v = itemView.findViewById(id);
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            }
        }
    }

    /**
     * When true, each item view is sized to fill its ViewPager2 page.
     */
    private final boolean inPage;

    /**
     * May be null, in which case data changes trigger no redraw.
     */
    private final ParagraphUpdateListener updateListener;

    private final CountdownView.CountdownCallback<CustomCountDowView> countdown;

    private final HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleHolder> callback;

    private SvipHolder.SvipItemClickListener svipItemClickListener;

    /** Item look: 0 by day, 1 at night. */
    private int dayNightMode;

    public PayInfoSubModuleAdapter(Context context, boolean inPage, ParagraphUpdateListener updateListener,
                                   CountdownView.CountdownCallback<CustomCountDowView> countdown,
                                   HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleHolder> callback) {
        super(context);
        this.inPage = inPage;
        this.updateListener = updateListener;
        this.countdown = countdown;
        this.callback = callback;
    }

    @Override
    public void setDataList(List<SubscribeModule> list) {
        super.setDataList(list);
        // The paragraph holding this adapter is told to redraw only after the new list has been
        // stored.
        if (updateListener != null) {
            updateListener.notifyParagraph();
        }
    }

    public void setSvipItemClickListener(SvipHolder.SvipItemClickListener listener) {
        svipItemClickListener = listener;
    }

    /** The look of the items: 0 by day, 1 at night. */
    @Override
    public void setMode(int mode) {
        // The mode is read only in onCreateViewHolder, so it sets the alpha of views created
        // afterwards, not of those already made.
        dayNightMode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        SubscribeModule module = getItem(position);
        // Style 1, style 6 or any other value that is neither 0 nor 2 falls through both tests to
        // TYPE_SVIP.
        return module.style == 2 ? TYPE_BANNER : module.style == 0 ? TYPE_CARD : TYPE_SVIP;
    }

    @NonNull
    @Override
    public PayInfoSubModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_CARD) {
            view = inflateView(R.layout.layout_pay_card_new, parent);
        } else if (viewType == TYPE_SVIP) {
            view = inflateView(R.layout.layout_chapter_pay_svip_module, parent);
        } else {
            // A banner gets a bare View, and bindItem fills nothing in it.
            view = new View(parent.getContext());
        }
        if (inPage) {
            // Pages of a ViewPager2 must fill it.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Night mode, value 1, dims the whole item to 80% opacity. Any other value keeps it fully
        // opaque.
        view.setAlpha(dayNightMode == 1 ? 0.8f : 1f);
        return new PayInfoSubModuleHolder(view, countdown);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PayInfoSubModuleHolder holder) {
        if (callback != null) {
            // Unless overridden, onExposed forwards to onAttached.
            callback.onExposed(holder);
        }
        SubscribeModule module = holder.getModule();
        if (svipItemClickListener != null && module != null && module.svip != null) {
            // A new SvipHolder around the row view is built on every attach, and the membership
            // listener is called each time the row comes back on screen.
            svipItemClickListener.onSvipAttached(new SvipHolder(holder.itemView, module.svip));
        }
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The scale drops by 10% per page of distance, capped at one page. Position 0 gives 1, 0.5
        // gives 0.95, and 1 or -2 gives 0.9. Only the height is scaled.
        float scale = 1f - 0.1f * Math.min(1f, Math.abs(position));
        page.setScaleY(scale);
    }
}
