/*
 * Renders the charge prompt's buy options as list rows and reports when a row has been seen. The
 * adapter hands every ViewHolder the same ItemExposeCallback. Each holder builds its day or night
 * drawables once in its constructor, and bindData only picks among them and sets texts and
 * colours. When onTracked, from TrackingCallback, is called on a holder, it passes the holder's
 * bound option to that callback, which ChargeBuyNowDialog supplies.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.ActivityResolver;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChargeBuyNowItemBinding;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.BuyNowPopListVo;

import util.StringUtils;

public class ChargeBuyNowItemAdapter extends AbsRecycleViewAdapter<BuyNowPopListVo, ChargeBuyNowItemAdapter.ViewHolder> {
    /**
     * Shared by every holder this adapter creates; when it is null, exposures are silently not
     * reported.
     */
    private final ItemExposeCallback exposeCallback;

    public ChargeBuyNowItemAdapter(Context context, ItemExposeCallback exposeCallBack) {
        super(context);
        this.exposeCallback = exposeCallBack;
    }

    @NonNull
    @Override
    public ChargeBuyNowItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used, so every row inflates the same layout into the same holder type.
        return new ViewHolder(inflateView(R.layout.layout_charge_buy_now_item), exposeCallback);
    }

    public interface ItemExposeCallback {
        void onItemExposed(BuyNowPopListVo item);
    }

    public static class ViewHolder extends AbsRecycleViewHolder<BuyNowPopListVo> implements TrackingCallback {
        /**
         * Stays in day mode when the item view's activity is not a DayModeHost; otherwise the
         * host's mode is read once here.
         */
        boolean dayMode = true;
        LayoutChargeBuyNowItemBinding binding;
        private GradientDrawable bgNormal;
        private GradientDrawable bgDefault;
        private GradientDrawable btnNormal;
        private final ItemExposeCallback exposeCallback;
        private GradientDrawable btnDefault;

        public ViewHolder(View itemView, ItemExposeCallback exposeCallBack) {
            super(itemView);
            Activity activity = ActivityResolver.getActivity(itemView);
            if (activity instanceof DayModeHost) {
                dayMode = ((DayModeHost) activity).isDayMode();
            }
            // The four backgrounds built below belong to this holder alone and are reused on every
            // bind: a stroked plain card, a gradient card for the default option, and matching
            // plain and default buy buttons.
            binding = LayoutChargeBuyNowItemBinding.bind(itemView);

            // 普通item背景
            bgNormal = DrawableUtils.createStrokeDrawable(
                    itemView.getContext(),
                    dayMode ? Color.WHITE : Color.parseColor("#252525"),
                    Color.parseColor(dayMode ? "#e3e3e3" : "#14ffffff"),
                    BitmapUtil.dpToPx(2.0f),
                    BitmapUtil.dpToPx(10.0f)
            );

            // 默认item背景
            bgDefault = DrawableUtils.createGradientDrawable(
                    itemView.getContext(),
                    new int[]{
                            Color.parseColor(dayMode ? "#f52e69" : "#931c3f"),
                            Color.parseColor(dayMode ? "#fe495a" : "#991413"),
                    },
                    GradientDrawable.Orientation.TL_BR,
                    0, 0,
                    BitmapUtil.dpToPx(10.0f)
            );

            btnNormal = DrawableUtils.createGradient(itemView.getContext(), dayMode ? new int[]{
                    Color.parseColor("#f52e69"),
                    Color.parseColor("#ff2120"),
            } : new int[]{
                    Color.parseColor("#931c3f"),
                    Color.parseColor("#991413"),
            }, GradientDrawable.Orientation.TL_BR);
            this.exposeCallback = exposeCallBack;
            // Both button shapes use a 15dp corner radius, smaller than the 25dp of the dialog's
            // single buy button.
            btnNormal.setCornerRadius(BitmapUtil.dpToPx(15.0f));

            btnDefault = DrawableUtils.createGradient(itemView.getContext(), dayMode ? new int[]{
                    Color.parseColor("#ffe8d2"),
                    Color.parseColor("#ffd4a7"),
            } : new int[]{
                    Color.parseColor("#d9c6b3"),
                    Color.parseColor("#d9b58f"),
            }
                    , GradientDrawable.Orientation.TL_BR);
            btnDefault.setCornerRadius(BitmapUtil.dpToPx(15.0f));

            // Set once here, because binds change only text, colour and visibility.
            binding.textChaptersOrigin.getPaint().setStrikeThruText(true);
        }

        @Override
        public void bindData(BuyNowPopListVo data, int position) {
            // isDefault selects the highlighted style. Each colour below picks one of four values
            // by isDefault and then dayMode; for example, a default option in night mode gets
            // button text #472400, and a plain option in day mode gets #ffffff.
            boolean isDefault = data.isDefault;

            binding.bg.setBackground(isDefault ? bgDefault : bgNormal);
            binding.btnBuy.setBackground(isDefault ? btnDefault : btnNormal);

            int btnTextColor = Color.parseColor(isDefault ? dayMode ? "#532a00" : "#472400" : dayMode ? "#ffffff" : "#deffffff");
            binding.btnBuy.setTextColor(btnTextColor);

            int chapterColor = Color.parseColor(isDefault ? (dayMode ? "#ffffff" : "#deffffff") : (dayMode ? "#333333" : "#deffffff"));
            binding.textChapters.setTextColor(chapterColor);

            int originTextColor = Color.parseColor(isDefault ? dayMode ? "#b3ffffff" : "#61ffffff" : (dayMode ? "#999999" : "#61ffffff"));
            binding.textChaptersOrigin.setTextColor(originTextColor);
            // Hidden when empty; its colour is set only when it is shown.
            boolean extravisible = !StringUtils.isEmpty(data.extraTitle);
            binding.textExtra.setVisibility(extravisible ? View.VISIBLE : View.GONE);
            if (extravisible) {
                int extraTextColor = Color.parseColor(isDefault ? dayMode ? "#ffff20" : "#deffff20" : (dayMode ? "#ff2122" : "#d22a2a"));
                binding.textExtra.setTextColor(extraTextColor);
                binding.textExtra.setText(data.extraTitle);
            }
            binding.textChapters.setText(data.nowChapter);
            boolean originChapterVisible = !StringUtils.isEmpty(data.originalChapter);
            binding.textChaptersOrigin.setVisibility(originChapterVisible ? View.VISIBLE : View.GONE);
            if (originChapterVisible) {
                binding.textChaptersOrigin.setText(data.originalChapter);
            }
            // Same price lookup as the dialog's single option: the item id taken from the link
            // lets LocalPriceHelper localise the button label.
            String itemId = NdActionParser.getItemIdFromUrl(data.href);
            String btnText = LocalPriceHelper.INSTANCE.getPriceText(data.btnName, itemId,0);
            binding.btnBuy.setText(btnText);
        }

        @Override
        public void onTracked() {
            if (null != exposeCallback) {
                exposeCallback.onItemExposed(getData());
            }
        }
    }
}
