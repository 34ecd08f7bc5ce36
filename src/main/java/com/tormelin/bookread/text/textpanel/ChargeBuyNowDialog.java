/*
 * Shows a full-width purchase prompt in the reader that offers one or more buy options and starts
 * a payment when one is chosen. The fragment hosts ChargeBuyNowContent, which builds its views in
 * initView. In onBindData it fills a RecyclerView through ChargeBuyNowItemAdapter when there are
 * several options, or a fixed single-option block when there is one. A tap on a list row or on the
 * buy button goes to openBuyNowLink, which registers a one-off observer on
 * GoogleRechargeObservable and opens the option's link; when that observer fires, the dialog
 * closes and the recharge result goes to ChargeBuyNowCallback. Set the callback and the dismiss
 * listener before showing the dialog, since onShow and both result paths read them.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.beandata.readend.Response_400265;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChargeBuyNowDialogBinding;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.view.RecyclerViewUtil;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.activity.DayModeUtils;
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder;
import com.tormelin.frame.inflate.DialogViewHolder;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.BuyNowPopListVo;
import com.tormelin.netprotocol.data.BuyNowPopVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import util.StringUtils;

public class ChargeBuyNowDialog extends BaseDialogFragmentWithViewHolder<BuyNowPopVo, ChargeBuyNowDialog.ChargeBuyNowContent> {

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the panel leave it open; in this code only the close button path calls
        // ChargeBuyNowDismissListener.onClose.
        setCanceledOnTouchOutside(false);
    }

    /**
     * dialog-ViewHolder
     */
    public static class ChargeBuyNowContent extends DialogViewHolder<BuyNowPopVo> implements View.OnClickListener, ChargeBuyNowItemAdapter.ItemExposeCallback {
        LayoutChargeBuyNowDialogBinding binding;
        private ChargeBuyNowCallback callback;
        private Response_400265 response;
        private ChargeBuyNowDismissListener dismissListener;
        ChargeBuyNowItemAdapter adapter;

        /**
         * Read once from DayModeUtils in the constructor, then used by initView to choose the day
         * or night backgrounds and by ViewHelper.applyDayMode.
         */
        boolean dayMode = true;

        public ChargeBuyNowContent(@NonNull Context context) {
            super(context, R.layout.layout_charge_buy_now_dialog);
            dayMode = DayModeUtils.isDayMode(getContext());
        }

        /**
         * Forwards the payment outcome only when a callback was set; with none, the result is
         * dropped after the dialog closes.
         */
        private void handleGoogleResult(final GoogleRechargeObservable.GoogleResult result) {
            if (null != callback) {
                callback.onRechargeResult(result);
            }
        }

        /**
         * Item exposure is dispatched only while the dialog is on screen, so layout passes that
         * run before show or after dismiss do not count rows as seen.
         */
        private void checkItemsExposure() {
            if (isShowing()) {
                RecyclerViewUtil.dispatchItemExposure(binding.items);
            }
        }

        /**
         * Shared by the list rows and the single buy button, so both start the payment the same
         * way.
         */
        private void openBuyNowLink(BuyNowPopListVo data) {
            // The observer is kept by the GoogleRechargeObservable singleton beyond this call, so
            // it holds the holder only weakly; if the holder has been collected by the time a
            // result arrives, the result is ignored.
            final WeakReference<ChargeBuyNowContent> weakSelf = new WeakReference<>(this);
            // 设置temp观察者，获取CDxsPay的支付结果
            GoogleRechargeObservable.getInstance().setTempObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    GoogleRechargeObservable.GoogleResult results = GoogleRechargeObservable.getInstance().getGoogleRechargeResult();
                    final ChargeBuyNowContent that = weakSelf.get();
                    if (null == that) {
                        return;
                    }
                    // The prompt is closed first and the result is forwarded afterwards, so the
                    // callback runs with dismiss already requested.
                    that.dismiss();
                    that.handleGoogleResult(results);
                }
            });
            // Set before the link opens so the payment flow started by ActionRouter can find that
            // it came from this prompt.
            PayParameterData.tempPageSource = "chargeBuyNow";
            ActionRouter.openUrlFromContext(getContext(), data.href);
        }


        @Override
        protected void onBindData(View content, BuyNowPopVo buyNowPop) {
            // With no data or an empty option list nothing is bound, and the views keep whatever
            // they showed before.
            if (null == buyNowPop || null == buyNowPop.popBuyNowList || buyNowPop.popBuyNowList.isEmpty()) {
                return;
            }
            binding.title.setText(buyNowPop.popTitle);
            // Two or more options use the scrolling list and exactly one uses the fixed block, so
            // only one of binding.items and groupOneItem is visible at a time.
            boolean moreItem = buyNowPop.popBuyNowList.size() > 1;
            binding.items.setVisibility(moreItem ? View.VISIBLE : View.GONE);
            if (moreItem) {
                adapter.setDataArray(buyNowPop.popBuyNowList);
            }
            binding.groupOneItem.setVisibility(moreItem ? View.GONE : View.VISIBLE);

            if (!moreItem) {
                // only one postion
                BuyNowPopListVo topItem = buyNowPop.popBuyNowList.get(0);
                // An empty extra title hides that view rather than leaving a blank line.
                boolean extravisible = !StringUtils.isEmpty(topItem.extraTitle);
                binding.textExtra.setVisibility(extravisible ? View.VISIBLE : View.GONE);
                if (extravisible) {
                    binding.textExtra.setText(topItem.extraTitle);
                }
                binding.textChapters.setText(topItem.nowChapter);
                // The original chapter text is shown only when present; its strike-through is set
                // once in initView.
                boolean originChaptersVisibleOfTopItem = !StringUtils.isEmpty(topItem.originalChapter);
                binding.textChaptersOrigin.setVisibility(originChaptersVisibleOfTopItem ? View.VISIBLE : View.GONE);
                if (originChaptersVisibleOfTopItem) {
                    binding.textChaptersOrigin.setText(topItem.originalChapter);
                }
                // The item id parsed from the option's link lets LocalPriceHelper put a local
                // price into the button label; the list rows in ChargeBuyNowItemAdapter use the
                // same lookup.
                String itemId = NdActionParser.getItemIdFromUrl(topItem.href);
                String btnTextOfTopItem = LocalPriceHelper.INSTANCE.getPriceText(topItem.btnName, itemId, 0);
                binding.btnBuy.setText(btnTextOfTopItem);
            }

        }

        public void setCallback(ChargeBuyNowCallback callBack) {
            this.callback = callBack;
        }

        public void setDismissListener(ChargeBuyNowDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
        }

        /**
         * Tells the host that the prompt became visible; nothing is reported if setCallback was
         * not called first.
         */
        @Override
        protected void onShow() {
            if (null != callback) {
                callback.onDialogShow();
            }
        }

        @Override
        public void initView(@NonNull View view) {
            // onBindData and onClick both read binding and adapter, so initView must run before
            // any data is bound.
            binding = LayoutChargeBuyNowDialogBinding.bind(view);
            Context context = view.getContext();
            adapter = new ChargeBuyNowItemAdapter(context, ChargeBuyNowContent.this);
            adapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows carry their BuyNowPopListVo under R.id.style_click_wrap_data; a click
                    // on a view without such a tag is ignored.
                    Object tag = v.getTag(R.id.style_click_wrap_data);
                    if (tag instanceof BuyNowPopListVo) {
                        openBuyNowLink((BuyNowPopListVo) tag);
                    }
                }
            });

            binding.btnBuy.setOnClickListener(this);
            binding.close.setOnClickListener(this);
            // Set once here, so the original chapter text in the single-option block is always
            // drawn struck through.
            binding.textChaptersOrigin.getPaint().setStrikeThruText(true);

            // In day mode the panel is a top-to-bottom gradient whose first of thirteen stops is a
            // warm tint and whose other twelve are white, so the tint fades out within the top
            // twelfth of the height. Night mode uses a flat dark rounded shape instead. Both pass
            // a 20dp corner value.
            GradientDrawable bg = dayMode ? DrawableUtils.createGradientDrawable(context, new int[]{
                    Color.parseColor("#ffe9dd"),
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
                    0xffffffff,
            }, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0, DeviceUtils.dpToPx(20.0f)) : DrawableUtils.createRoundDrawable(context, Color.parseColor("#252525"), DeviceUtils.dpToPx(20.0f));
            binding.main.setBackground(bg);

            // Default item params are forced to full width so each row spans the list, and every
            // completed layout pass triggers an exposure check.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    return params;
                }

                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    checkItemsExposure();
                }

            };
            binding.items.setLayoutManager(layoutManager);
            // Rows are spaced with a 15dp value passed to SimpleHGapItemDecorator.
            SimpleHGapItemDecorator simpleHGapItemDecorator = new SimpleHGapItemDecorator(0, DeviceUtils.dpToPx(15.0f), 0);
            binding.items.addItemDecoration(simpleHGapItemDecorator);

            binding.items.setAdapter(adapter);

            // Uses the same two-colour diagonal gradient as the list rows' plain buy button, but
            // with a larger 25dp corner radius.
            GradientDrawable bgBtnBuy = DrawableUtils.createGradient(context, dayMode ? new int[]{
                    Color.parseColor("#f52e69"),
                    Color.parseColor("#ff2120"),
            } : new int[]{
                    Color.parseColor("#931c3f"),
                    Color.parseColor("#991413"),
            }, GradientDrawable.Orientation.TL_BR);
            bgBtnBuy.setCornerRadius(DeviceUtils.dpToPx(25.0f));
            binding.btnBuy.setBackground(bgBtnBuy);
            // Exposure is also checked when scrolling stops, so rows that scroll into view are
            // counted once motion ends rather than on every frame.
            binding.items.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                        checkItemsExposure();
                    }
                }
            });
            // Applied last so the day or night styling reaches every view in the inflated layout.
            ViewHelper.applyDayMode(binding.getRoot(), dayMode);
        }

        @Override
        public void onItemExposed(BuyNowPopListVo data) {

        }

        @Override
        public void onClick(View v) {
            BuyNowPopVo data = getData();
            int id = v.getId();
            // DeviceUtils.checkRepeatAction with this view id and 600 decides whether the tap
            // counts; a false answer drops it, which keeps a quick repeat tap from opening the
            // payment link twice.
            if (!DeviceUtils.checkRepeatAction(id, 600)) {
                return;
            }
            if (id == R.id.close) {
                dismiss();
                if (null != dismissListener) {
                    dismissListener.onClose();
                }
            } else if (id == R.id.btn_buy) {
                if (null == data || null == data.popBuyNowList || data.popBuyNowList.isEmpty()) {
                    return;
                }
                // The buy button always takes the first option, which is the only one when the
                // single-option block is shown.
                openBuyNowLink(data.popBuyNowList.get(0));
            }
        }
    }


    /**
     * Reports a close made with the close button; other dismissals, such as the one after a
     * payment result, do not call it.
     */
    public interface ChargeBuyNowDismissListener {
        void onClose();
    }
}
