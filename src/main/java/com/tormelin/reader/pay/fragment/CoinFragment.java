/*
 * Shows a two-column grid of coin recharge items, lets the user pick one item and a coupon, and
 * turns that selection into payment parameters. Loading goes through PayViewModel: requestCharge
 * starts a load, the charge items observer fills the adapter and picks a default, and
 * buildPayParameter reads the adapter's selection back. Two flags on the view model, resumePending
 * and vipResumePending, are set by the delayed retry or the countdown listener and consumed by
 * that observer, so a reload keeps the previously chosen amount. Payment starts either from the
 * channel panel through startPay or from the web-pay button, which opens a built URL.
 */
package com.tormelin.reader.pay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.pay.Response_3703;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.bookread.text.readfile.RechargePayHelper;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.taghandler.LinkTagHandler;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.pay.CouponChoiceActivity;
import com.tormelin.reader.pay.PayChannelPanel;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.adapter.ChargeItemAdapter;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

import charge.ChargeItemHolder;
import chat.ChatConstants;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.RechargeCoinFragmentBinding;

public class CoinFragment extends PayBaseFragment<RechargeCoinFragmentBinding> implements View.OnClickListener {
    private ChargeItemAdapter adapter;
    /**
     * Built in initView; it records pay entry 3 and hands each channel code it reports to
     * startPay.
     */
    PayChannelPanel payHelper;

    /**
     * Package-level entry point so CoinFragmentCountdownListener can trigger the private
     * requestCharge after a countdown ends.
     */
    static void refreshCharge(CoinFragment fragment) {
        fragment.requestCharge();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_coin_fragment;
    }

    /**
     * Starts the full load when the view model has no categories yet, and otherwise only reloads
     * charge info; results arrive through the observers registered in observeViewModel. Does
     * nothing if the view model is unavailable.
     */
    private void requestCharge() {
        PayViewModel viewModel = getViewModel(PayViewModel.class);
        if (viewModel != null) {
            if (!viewModel.hasCategories()) {
                viewModel.startChargeLoad(getBookId(), getPaySource());
            } else {
                viewModel.loadChargeInfo(getBookId(), getPaySource());
            }
        }
    }

    @Override
    protected void initView() {
        // The request is issued before the adapter exists; its results are handled only once
        // observeViewModel registers the observers further down.
        requestCharge();
        initRecyclerView(binding.rechargeList);
        adapter = new ChargeItemAdapter();
        adapter.setItemClickListener(new ChargeItemAdapter.ChargeItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int position) {
                // A position of -1 is ignored, so no selection and no analytics report happen for
                // it.
                if (position == -1) {
                    return;
                }
                adapter.setSelectPosition(position);
                ChargeItemHolder holder = adapter.getItem(position);
                // 埋点：选中充值金额
                AnalyticsReporter.report(AnalyticsEvents.buildEventData(AnalyticsEvents.getPageId(v) + 2L, holder.chargeItem.itemId));

                // vipResumePending is set when the countdown ends and cleared when new charge
                // items arrive; until then, tapping an item that carries a tip string still
                // selects it but also shows a toast saying recharge is unavailable.
                if (getViewModel(PayViewModel.class).vipResumePending) {
                    if (holder.chargeItem != null && !TextUtils.isEmpty(holder.chargeItem.tipStr)) {
                        ToastUtil.show(ResourceUtil.getString(R.string.recharge_unable_tips));
                    }
                }
            }

            @Override
            public void onCouponClick() {
                // Opens the coupon chooser for the selected item's id together with the coupon id
                // currently applied; returns quietly when no valid item is selected.
                int position = adapter.getSelectPosition();
                ChargeItemHolder holder = adapter.getItem(position);
                if (holder == null || holder.chargeItem == null) {
                    return;
                }
                CouponChoiceActivity.start(getActivity(), holder.chargeItem.id, adapter.getCouponId());
            }
        });
        binding.rechargeList.setAdapter(adapter);

        // LinkMovementMethod is required for the links inside the tip text to receive clicks.
        binding.chargeTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The tip HTML has one link colour replaced with the same red used for the web-pay badge,
        // and its link tags are routed by numeric id to the handler below.
        binding.chargeTipTv.setText(
                Html.fromHtml(
                        getResources().getString(R.string.payment_pays_with_coins).replace("#4e9fff", "#ff2122"),
                        null,
                        new LinkTagHandler(new LinkTagHandler.LinkClickListener() {
                            @Override
                            public void onLinkClick(View widget, int id) {
                                // Link id 1 asks the recharge activity to resume orders and shows
                                // a wait toast when that call returns true; id 2 runs the chat
                                // action through BaseActivity; any other id does nothing.
                                switch (id) {
                                    case 1:
                                        if (getActivity() instanceof RechargeActivity) {
                                            if (((RechargeActivity) getActivity()).resumeOrders()) {
                                                ToastUtil.show(ResourceUtil.getString(R.string.wait1));
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (getActivity() instanceof BaseActivity) {
                                            ((BaseActivity) getActivity()).executeNdAction(ChatConstants.getChatAction());
                                        }
                                        break;
                                }
                            }
                        })));

        // Registered after the adapter is assigned, because the charge items observer calls the
        // adapter without a null check.
        observeViewModel();
        // This resource flag sets the initial visibility of both the tip and the web-pay button;
        // the charge info observer later overrides the button's visibility from
        // isShowThirdPayment.
        boolean showTips = ResourceUtil.getBoolean(R.bool.pay_web_show);
        int visibility;
        if (showTips) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        binding.chargeTipTv.setVisibility(visibility);
        binding.payWeb.setVisibility(visibility);

        ViewCompat.setBackground(binding.payWeb,
                DrawableUtils.createStrokeDrawable(getContext(),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#e5e5e5"),
                        BitmapUtil.dipToPx(1.0F),
                        BitmapUtil.dipToPx(3.0F)
                )
        );
        ViewCompat.setBackground(binding.payWebExtra,
                DrawableUtils.createSolidDrawable(getContext(),
                        Color.parseColor("#ff2122"),
                        BitmapUtil.dipToPx(3.0F)
                )
        );
        binding.payWeb.setOnClickListener(this);

        // For each channel the panel reports, the analytics entry is set to 3 first, then startPay
        // builds parameters for that channel code.
        payHelper = new PayChannelPanel(binding.panelPayGoogleHuaweiStub, payCode -> {
            setPayEntry(3L);
            startPay(payCode);
        });
        payHelper.updateVisibility();
    }

    private void observeViewModel() {
        PayViewModel viewModel = getViewModel(PayViewModel.class);
        viewModel.getChargeItems().observe(this, chargeItems -> {
            // Every charge items emission ends the wait dialog and clears vipResumePending, even
            // when the list is null.
            hideWait();
            viewModel.vipResumePending = false;
            if (chargeItems != null) {
                // The adapter is refilled only when it is empty or a resume reload is pending, so
                // ordinary refreshes keep the current list and selection. Before a resume refill,
                // the selected item's price is saved under KEY_PAY_MONEY so selectDefaultItem can
                // pick an item of at least that amount.
                if (adapter.getItemCount() <= 0 || viewModel.resumePending) {
                    PayParameterData parameter = getPayParameter(false);
                    if (parameter != null) {
                        // 重新加载后保留当前选中的充值金额
                        if (viewModel.resumePending) {
                            viewModel.resumePending = false;
                            // Arguments are created when missing so the saved price reaches
                            // selectDefaultItem.
                            Bundle bundle = getArguments();
                            if (bundle == null) {
                                bundle = new Bundle();
                                setArguments(bundle);
                            }
                            bundle.putString(RechargeActivity.KEY_PAY_MONEY, parameter.payMoney);
                        }
                    }
                    ArrayList<ChargeItemHolder> items = new ArrayList<>();
                    for (Response_3703.ChargeItem_3703 chargeItem : chargeItems) {
                        ChargeItemHolder holder = new ChargeItemHolder();
                        holder.chargeItem = chargeItem;
                        items.add(holder);
                    }
                    adapter.setDataArray(items);
                    selectDefaultItem(chargeItems);
                }
            }
            // The host activity's pay buttons are refreshed on every emission, including null
            // ones.
            if (getActivity() instanceof RechargeActivity) {
                ((RechargeActivity) getActivity()).refreshPayButtons();
            }
        });
        viewModel.getCouponData().observe(this, coupon -> {
            // Only non-null coupon data reaches the adapter; the null set on a user change leaves
            // the adapter's coupons as they are.
            if (adapter != null && coupon != null) {
                adapter.setEffectiveCoupons(coupon.effectiveCoupons);
            }
        });
        // CountdownObserver holds this fragment and the view model, and
        // CoinFragmentCountdownListener reads both from it.
        viewModel.getRemainingTime().observe(this, new CountdownObserver(this, viewModel));
        viewModel.getChargeInfo().observe(this, info -> {
            if (info != null) {
                binding.payWeb.setVisibility(info.isShowThirdPayment ? View.VISIBLE : View.GONE);
                // The third-payment URL is stored as the button's tag and read back in onClick as
                // the source.
                binding.payWeb.setTag(info.thirdPaymentUrl);
            }
        });
        getViewModel(UserViewModel.class).getUserLiveData().observe(this, user -> {
            if (user == null) {
                return;
            }
            // A non-null user clears the cached coupon value and then reloads coupons.
            viewModel.getCouponData().setValue(null);
            viewModel.loadCoupons();
        });
    }

    @Override
    public PayParameterData getPayParameter(boolean checkRepeat) {
        // Pay code 0 keeps the item's own itemId and config id, with no channel-specific override.
        return buildPayParameter(checkRepeat, 0);
    }

    @Override
    public PayParameterData buildPayParameter(boolean checkRepeat, int payCode) {
        // Returns null before the adapter exists or if any step throws; when no item is selected,
        // payMoney, itemId and payConfigId are left unset.
        if (adapter == null) {
            return null;
        }
        try {
            PayParameterData data = new PayParameterData();
            // The coupon id is always copied as text, even when no item is selected.
            data.couponId = String.valueOf(adapter.getCouponId());
            int position = adapter.getSelectPosition();
            List<ChargeItemHolder> items = adapter.getDataArray();
            if (items != null) {
                if (position < items.size()) {
                    ChargeItemHolder holder = items.get(position);
                    if (holder != null) {
                        Response_3703.ChargeItem_3703 bean = holder.chargeItem;
                        if (bean != null) {
                            data.payMoney = bean.price;

                            data.itemId = bean.itemId;
                            data.payConfigId = String.valueOf(bean.id);
                            // A nonzero pay code replaces itemId and payConfigId with those of the
                            // first allItemIdList entry whose code matches; e.g. payCode 12 with
                            // entries of codes 5 and 12 takes the second entry's ids, and with no
                            // match the item's own ids remain. payMoney is never overridden.
                            if (payCode != 0) {
                                if (bean.allItemIdList != null) {
                                    for (int i = 0, size = bean.allItemIdList.size(); i < size; i++) {
                                        ChargeItemOther other = bean.allItemIdList.get(i);
                                        if (payCode == other.code) {
                                            data.itemId = other.itemId;
                                            data.payConfigId = String.valueOf(other.id);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // paySource comes from the latest charge info, not from the intent extra.
            if (getViewModel(PayViewModel.class).getChargeInfo().getValue() != null) {
                data.paySource = getViewModel(PayViewModel.class).getChargeInfo().getValue().paySource;
            }
            return data;
        } catch (Exception e) {
            LogUtils.printException(e);
            return null;
        }
    }

    @Override
    public void scheduleRetry() {
        LiveData<Long> liveData = getViewModel(PayViewModel.class).getRemainingTime();
        // A missing remaining time counts as 0, so no retry is scheduled without an active
        // countdown or without a view.
        long remainingTime = liveData.getValue() == null ? 0 : liveData.getValue();
        if (binding == null || remainingTime <= 0)
            return;

        // 倒计时未结束时，延迟3500毫秒后重新加载充值信息
        binding.chargeTipTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any Throwable in the delayed reload is swallowed, so the retry simply does not
                // happen.
                try {
                    showWait();
                    PayViewModel viewModel = getViewModel(PayViewModel.class);
                    if (!viewModel.hasCategories()) {
                        viewModel.startChargeLoad(getBookId(), getPaySource());
                    } else {
                        viewModel.loadChargeInfo(getBookId(), getPaySource());
                    }
                    // Set after the load is requested; the charge items observer then refills the
                    // list and restores the chosen amount.
                    viewModel.resumePending = true;
                } catch (Throwable e) {
                }
            }
        }, 500 + 3000);
    }

    protected void initRecyclerView(RecyclerView recyclerView) {
        // Two columns; items whose view type is 1 span both, the rest take one cell, and any
        // exception from the adapter falls back to one cell.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = 1;
                try {
                    if (adapter.getItemViewType(position) == 1) {
                        spanCount = 2;
                    }
                } catch (Throwable e) {
                }
                return spanCount;
            }
        });
    }

    protected void selectDefaultItem(ArrayList<Response_3703.ChargeItem_3703> items) {
        int selected = -1;

        // The target amount comes from the KEY_PAY_MONEY argument, either passed in or saved by
        // the observer before a resume refill.
        String moneyStr = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            moneyStr = bundle.getString(RechargeActivity.KEY_PAY_MONEY);
        }
        Response_3703.ChargeItem_3703 resultEntity = null;
        if (!TextUtils.isEmpty(moneyStr)) {
            int payMoney = -1;
            try {
                // Only whole numbers parse; e.g. "9.99" fails, payMoney stays -1 and selection
                // falls through to the default item.
                payMoney = Integer.parseInt(moneyStr);
            } catch (Throwable e) {
            }
            if (payMoney > 0) {
                // Takes the first coupon-eligible item in list order whose price is at least the
                // target; e.g. target 30 with prices 25, 50, 30 selects 50 at index 1, not the
                // exact 30. Items with unparsable prices are skipped.
                for (int i = 0, size = items.size(); i < size; i++) {
                    Response_3703.ChargeItem_3703 item = items.get(i);
                    if (!item.canUseCoupon) {
                        continue;
                    }
                    try {
                        float tmp = Float.parseFloat(item.price);
                        float offset = tmp - payMoney;
                        if (offset >= 0) {
                            resultEntity = item;
                            selected = i;
                            break;
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }
        // Fallback order: the first item flagged isDfault, otherwise index 0; an empty list
        // selects nothing.
        if (resultEntity == null) {
            int count = -1;
            for (Response_3703.ChargeItem_3703 item : items) {
                ++count;
                if (item.isDfault) {
                    resultEntity = item;
                    selected = count;
                    break;
                }
            }
            if (resultEntity == null && !items.isEmpty()) {
                selected = 0;
                resultEntity = items.get(selected);
            }
        }

        // setDefaultSelect is called only when an item was found, so an empty list leaves the
        // adapter's selection unchanged.
        if (adapter != null && resultEntity != null) {
            adapter.setDefaultSelect(selected);
        }
    }

    public void selectItem(int id) {
        adapter.selectById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 774 triggers a charge info reload; other results are ignored here.
        switch (requestCode) {
            case 774:
                getViewModel(PayViewModel.class).loadChargeInfo(getBookId(), getPaySource());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.pay_web) {
            // A null parameter aborts, for example when the adapter does not exist yet.
            PayParameterData parameter = getPayParameter(true);
            if (parameter == null) {
                return;
            }
            // The tag holds the third-payment URL set by the charge info observer, or null if that
            // info has not arrived.
            String source = (String) v.getTag();
            long coupon = 0;
            try {
                // A non-numeric coupon id leaves coupon at 0.
                coupon = Long.valueOf(parameter.couponId);
            } catch (Throwable e) {
            }
            openUrl(RechargePayHelper.buildPayWebUrl(new RechargePayHelper.PayParameterItem(parameter), 15, coupon, source, ""));
        }
    }
}
