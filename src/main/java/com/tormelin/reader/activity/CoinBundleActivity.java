/*
 * Shows purchasable coin bundles with a payment-method row and rules, and starts card purchases
 * through RechargePayHelper. initViews creates the adapters and listeners, then calls
 * observeViewModel, which subscribes to bundle and pay-method data and triggers loadData;
 * bindResponse renders each result. Purchase outcomes arrive several ways: onActivityResult,
 * GoogleRechargeObservable notifications through payObserver, and ActionHandler messages. These
 * set hasPurchased or schedule reloads. finish reports RESULT_OK to the caller when hasPurchased
 * is set. Delayed reloads reach the activity through WeakReference-backed runnables so that the
 * queued posts do not hold it strongly.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayManager;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.Response_3708;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.bundle.ChargeRewardPopupWindow;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.bookread.text.readfile.RechargePayHelper;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.bookread.text.readfile.ThirdPayInfo2Adapter;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.taghandler.ImageTagSpan;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.RecyclerViewUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.reader.bundle.BundleDialog;
import com.tormelin.reader.bundle.DailyCoinBundle350Adapter;
import com.tormelin.reader.pay.PayTipsHolder;
import com.tormelin.reader.pay.adapter.RulesAdapter;
import com.tormelin.reader.viewmodel.CoinBundleViewModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import payment.PayConstants2;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActivityCoinBundleBinding;

public class CoinBundleActivity extends BaseViewModelActivity<ActivityCoinBundleBinding> {
    /**
     * Assigned in initViews; the reload paths check it for null because callbacks may fire outside
     * that window.
     */
    CoinBundleViewModel viewModel;
    private DailyCoinBundle350Adapter bundlesAdapter;
    private RulesAdapter rulesAdapter;
    /**
     * Source of the chosen payment method; its first selected item is passed to payWithCard.
     */
    ThirdPayInfo2Adapter payWaysAdapter;
    /**
     * Last bound NewResponse3708; the user-info tap reads its buyCards.
     */
    public Response_3708.NewResponse3708 response;
    public String paySource;
    /**
     * Built in onCreate and posted by payObserver; it reaches the activity only through a weak
     * reference.
     */
    private Runnable refreshTask;
    private boolean hasLoaded = false;

    private void observeViewModel() {
        viewModel.getBundleData().observe(this, new androidx.lifecycle.Observer<Response_3708>() {
            @Override
            public void onChanged(Response_3708 responese_3708) {
                bindResponse(responese_3708);
            }
        });

        viewModel.getPayInfoData().observe(this, new androidx.lifecycle.Observer<ThirdPayInfo>() {
            @Override
            public void onChanged(ThirdPayInfo thirdPayInfo) {
                // Pay-method clicks go through viewModel.selectPayInfo, so this observer is where
                // the adapter's selection actually changes.
                payWaysAdapter.setSelectItem(thirdPayInfo);
                payWaysAdapter.notifyDataSetChanged();
            }
        });

        // Called after both observers are attached, so the first result is rendered.
        viewModel.loadData();
    }

    private void reloadCoinBundles() {
        if (viewModel != null) {
            viewModel.loadData();
        }
    }

    private void reloadPayState() {
        if (viewModel != null) {
            // 支付成功后更新最新的数据
            viewModel.loadData();
        }
    }

    public static void launch(Activity activity) {
        // Started with request code 11; the caller gets RESULT_OK from finish when a purchase was
        // recorded.
        activity.startActivityForResult(new Intent(activity, CoinBundleActivity.class), 11);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coin_bundle;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void initViews() {
        binding.navigationBar.setTitleColorRes(R.color.main_title_color);

        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int h = binding.navigationBar.getHeight();

                // Fades the bar in over 1.5 bar heights of scrolling, clamped to [0, 0.999]. For
                // h=100, scrollY=75 gives 0.5, and scrollY of 150 or more gives 0.999. A zero
                // height before layout yields 0 instead of dividing by zero.
                float af = h != 0 ? Math.max(Math.min(scrollY / (h * 1.5f), 0.999f), 0f) : 0;
                binding.navigationBar.setBarAlpha(af, true);
            }
        });

        // The bar starts fully transparent at the top of the page.
        binding.navigationBar.setBarAlpha(0, true);

        viewModel = getViewModel(CoinBundleViewModel.class);

        observeViewModel();

        PayTipsHolder helper = new PayTipsHolder(findViewById(R.id.pay_tips));
        helper.showTips(this);

        bundlesAdapter = new DailyCoinBundle350Adapter(this);

        // 15dp gaps, including before the first card and after the last.
        HGapItemDecorator itemDecorator = new HGapItemDecorator(DensityUtils.dp2px(15));
        itemDecorator.setStartGapEnabled(true);
        itemDecorator.setEndGapEnabled(true);

        binding.bundles.addItemDecoration(itemDecorator);
        binding.bundles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        binding.bundles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Scroll callbacks can arrive after the binding has been released.
                if (binding == null) {
                    return;
                }

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Visible cards are re-bound only once scrolling settles, not on every frame.
                    RecyclerViewUtil.refreshVisibleItems(binding.bundles);
                }
            }
        });

        bundlesAdapter.setRewardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardInfo item = (CardInfo) v.getTag(R.id.tag_item);
                if (item != null) {
                    ChargeRewardPopupWindow window = new ChargeRewardPopupWindow(getContext(), item);
                    window.show();
                }
            }
        });

        bundlesAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cards already bought are ignored.
                CardInfo cardInfo = (CardInfo) v.getTag(R.id.tag_item);
                if (cardInfo.hasBuy) {
                    return;
                }

                List<ThirdPayInfo> payWays = payWaysAdapter.getSelectItems();
                // With nothing selected, payWithCard receives a null pay method.
                ThirdPayInfo payWay = (payWays != null && !payWays.isEmpty()) ? payWays.get(0) : null;
                RechargePayHelper.payWithCard(getActivity(), cardInfo, payWay, paySource, AnalyticsSource.COIN_BUNDLE);
                AnalyticsReporter.reportClickPosition(cardInfo.trackPosition);
            }
        });

        bundlesAdapter.setCountdownListener(new CountdownView.CountdownCallback<CustomCountDowView>() {
            @Override
            public void onTick(CustomCountDowView customCountDowView, long remainTime) {

            }

            @Override
            public void onTimeFinish(CustomCountDowView customCountDowView) {
                // When a card countdown ends, the data is reloaded so that expired offers are
                // replaced.
                if (viewModel != null) {
                    viewModel.loadData();
                }
            }
        });

        binding.userInfoBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 2000 ms debounce keyed by view id; the dialog opens only when buy cards exist,
                // the same condition that adds the arrow icon in bindResponse.
                if (!ClickUtils.checkClickable(v.getId(), 2000)) return;
                if (response == null || response.buyCards == null || response.buyCards.isEmpty()) {
                    return;
                }

                BundleDialog dialog = new BundleDialog(v.getContext());
                dialog.showBuyCards(response);
                dialog.showAsDropDown(v);
            }
        });

        binding.bundles.setAdapter(bundlesAdapter);

        binding.rules.setExpanded(true);
        rulesAdapter = new RulesAdapter(this);
        rulesAdapter.setTextColor(ResourceUtil.getColor(R.color.uniform_text_2));
        binding.rules.setAdapter(rulesAdapter);

        payWaysAdapter = new ThirdPayInfo2Adapter(this);
        binding.payWays.setAdapter(payWaysAdapter);
        binding.payWays.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 15dp outer margins and 13dp spacing between pay-method items.
        int margin = BookPathUtil.dipToPx(15);
        int space = BookPathUtil.dipToPx(13);
        binding.payWays.addItemDecoration(new SimpleHGapItemDecorator(margin, space, margin));

        payWaysAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdPayInfo item = (ThirdPayInfo) v.getTag(R.id.tag_item);
                if (item == null) {
                    return;
                }

                // Re-tapping the selected method does nothing; any other method goes to the view
                // model, and the observer updates the adapter.
                if (payWaysAdapter.isSelected(item)) {
                    return;
                }

                viewModel.selectPayInfo(item);
            }
        });

        ClickUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (binding == null) {
                    return;
                }

                // A small 3x8dp red rounded bar drawn as the title's leading marker.
                Drawable d = DrawableUtils.createRoundRect(CoinBundleActivity.this, Color.parseColor("#ff2122"), DensityUtils.dp2px(2.0f));
                d.setBounds(0, 0, DensityUtils.dp2px(3.0f), DensityUtils.dp2px(8.0f));
                String source = ResourceUtil.getString(R.string.coin_bundle_rule_title);
                SpannableString text = new SpannableString("<left_img>  " + source);
                ImageTagSpan span = new ImageTagSpan(d);
                span.setRightMargin(DensityUtils.dp2px(1));
                // Spans characters 0 to 10, exactly the ten-character "<left_img>" placeholder, so
                // the image replaces it and the two spaces separate it from the title.
                text.setSpan(span, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.ruleTv.setText(text);
            }
        });
    }

    @Override
    protected ActivityCoinBundleBinding bindView(View view) {
        return ActivityCoinBundleBinding.bind(view);
    }

    public void refreshBundleList() {
        RecyclerViewUtil.refreshVisibleItems(binding.bundles);
    }

    void bindResponse(Response_3708 response) {
        // A null response or an empty new-format payload leaves the screen unchanged.
        if (response == null || response.newResponse3708 == null) return;
        this.response = response.newResponse3708;
        this.paySource = response.paySource;

        Response_3708.NewResponse3708 user3708 = response.newResponse3708;

        binding.userInfoTitle.setText(user3708.title);

        // When subTitle is empty, the subtitle view keeps whatever text it had. A price subtitle
        // is formatted with subTitleKey only when a localized price for itemId is known; otherwise
        // the raw subtitle is shown.
        if (!TextUtils.isEmpty(this.response.subTitle)) {
            String s = this.response.subTitle;

            if (this.response.subTitleIsPrice) {
                String price = LocalPriceHelper.INSTANCE.getPriceString(this.response.itemId);
                if (TextUtils.isEmpty(price)) {
                    s = this.response.subTitle;
                } else {
                    s = FormatUtil.format(this.response.subTitleKey, price);
                }
            }

            SpannableStringBuilder sb = new SpannableStringBuilder(s);
            if (this.response.buyCards != null && !this.response.buyCards.isEmpty()) {
                Drawable d = ResourceUtil.getDrawable(R.drawable.btn_more_arrow);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                SpannableString icon = new SpannableString("<right_icon>");
                // The 12 characters of "<right_icon>" are replaced by the arrow drawable at its
                // intrinsic size.
                icon.setSpan(new ImageTagSpan(d), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(" ").append(icon);
            }

            binding.userInfoSubTitle.setText(sb);
        }

        bundlesAdapter.setItems(response.newResponse3708.cards);
        rulesAdapter.setDataList(response.newResponse3708.rules);

        payWaysAdapter.setDataArray(response.payInfoList, false);
        // The row is shown when the list is non-null and its size is not 1. For example, 2 methods
        // shows it, while 1 method or null hides it.
        if (response.payInfoList != null && response.payInfoList.size() != 1) {
            binding.payWays.setVisibility(View.VISIBLE);
        } else {
            binding.payWays.setVisibility(View.GONE);
        }

        // Posted so the visible cards redraw after the adapter has taken the new items.
        ThreadHelper.postOnActivity(this, new Runnable() {
            @Override
            public void run() {
                refreshBundleList();
            }
        });


        // Language id 7 gets the 12 size and every other id gets 13.
        if (CommonConfig.languageId == 7) {
            binding.userInfoSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(R.dimen.text_size_12));
        } else {
            binding.userInfoSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(R.dimen.text_size_13));
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when one of the purchase paths marked hasPurchased; otherwise the
        // result is left as is.
        if (hasPurchased) {
            setResult(RESULT_OK);
        }

        super.finish();
    }

    @Override
    public String getPageId() {
        return "100023";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 774 counts as a purchase whatever the resultCode, and reloads the data.
        if (requestCode == 774) {
            hasPurchased = true;
            if (viewModel != null) {
                viewModel.loadData();
            }
        }
        // A successful pay result reloads immediately and again after 5000 ms. The delayed reload
        // goes through a weak reference and is skipped if the activity has been collected.
        if (requestCode == PayConstants2.REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            hasPurchased = true;
            if (viewModel != null) {
                viewModel.loadData();
            }

            WeakReference<CoinBundleActivity> activityRef = new WeakReference<>(this);
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    CoinBundleActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }

                    activity.reloadPayState();
                }
            }, 5000);
        }
    }

    /**
     * Each recharge notification schedules three reloads, at 2, 5 and 10 seconds, all running the
     * same refreshTask.
     */
    Observer payObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            ThreadHelper.mainHandler.postDelayed(refreshTask, 2000);
            ThreadHelper.mainHandler.postDelayed(refreshTask, 5000);
            ThreadHelper.mainHandler.postDelayed(refreshTask, 10000);
        }
    };

    /**
     * Set by request code 774, by a successful pay result, or by handler message 10000; read only
     * in finish.
     */
    boolean hasPurchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the reported duration includes setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        WeakReference<CoinBundleActivity> activityRef = new WeakReference<>(this);
        refreshTask = new Runnable() {

            @Override
            public void run() {
                CoinBundleActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                activity.reloadCoinBundles();
            }
        };

        // Registered only after refreshTask is assigned, so payObserver never posts a null
        // runnable.
        GoogleRechargeObservable.getInstance().addObserver(payObserver);
    }

    @Override
    protected void onDestroy() {
        PayManager.orderFixService("3");
        // Unregisters the observer added in onCreate and drops all pending handler messages before
        // the base teardown.
        GoogleRechargeObservable.getInstance().deleteObserver(payObserver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    ActionHandler handler = new ActionHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10000 marks a purchase so that finish returns RESULT_OK.
            if (msg.what == 10000) {
                hasPurchased = true;
            }
        }
    };

    private long startTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the elapsed time since onCreate once per instance, guarded by the inherited
        // isUpLoadTime flag.
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            AnalyticsReporter.reportPlayDuration(40000012L, 7, System.currentTimeMillis() - startTime);
        }
    }
}
