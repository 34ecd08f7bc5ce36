/*
 * Recharge screen with three tabs (coin, monthly, VIP), each backed by a PayBaseFragment that is
 * created on first view and cached under its tab title. initView builds the tabs, resumes pending
 * Google and Huawei orders, and wires two payment paths: the WeChat and Alipay buttons build an
 * NdAction from the current fragment's pay parameters, and the Google/Huawei panel passes its pay
 * code to the current fragment's startPay. selectedTab is the shared state that picks which
 * fragment supplies parameters, receives payment results and activity results, and which analytics
 * offsets are reported. A Google recharge notification shows success and asks the current fragment
 * to schedule a retry.
 */
package com.tormelin.reader.pay;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.recharge.RechargeHelper;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.PayTrackReporter;
import com.tormelin.reader.activity.CoinShopActivity;
import com.tormelin.reader.ndaction.RechargeCoinNdAction;
import com.tormelin.reader.pay.fragment.CoinFragment;
import com.tormelin.reader.pay.fragment.PayBaseFragment;
import com.tormelin.reader.pay.fragment.SignCardFragment;
import com.tormelin.reader.pay.fragment.VipCardFragment;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActChargeLayoutNewBinding;

public class RechargeActivity extends BaseViewModelActivity<ActChargeLayoutNewBinding> implements Observer, IPayCallback, View.OnClickListener {
    /**
     * Extra key used both on the launching Intent and in the bundle passed to CoinFragment.
     */
    public static String couponMoneyKey = "coupon_money";
    /** Argument of the coin page: the price of the item to select again after a reload. */
    public static final String KEY_PAY_MONEY = "pay_money";
    private static int retryLimit = 7;
    RechargeHelper rechargeHelper;
    PayChannelPanel payPanel;
    private FragmentManager fragmentManager;
    private CommonNavigator navigator;
    /**
     * Order gives the tab indexes 0 to 2, and the titles are also the fragment cache keys and the
     * strings createFragment matches against.
     */
    private String[] tabTitles = {
            ResourceUtil.getString(R.string.pay_title_coin),
            ResourceUtil.getString(R.string.pay_title_monthly),
            ResourceUtil.getString(R.string.signcard_item_vip)
    };
    private boolean pendingPayFlag = false;
    /**
     * Keyed by tab title, so switching back to a tab reuses the same fragment instance.
     */
    private HashMap<String, PayBaseFragment> fragmentCache = new HashMap<>();
    /**
     * Index into tabTitles, starting on the coin tab; changed only by tab clicks.
     */
    private int selectedTab = 0;

    /** Reports a click at this page's position plus offset. */
    private void reportTrackPositionRelative(long offset) {
        // Adds the offset to trackPosition, which this class does not declare, so the reported id
        // is relative to this page's base position.
        AnalyticsReporter.reportClickPositionId(trackPosition + offset);
    }

    public static void start(Context context) {
        // start, startRecharge and startWithBook all end in startPayPage with empty book id and
        // pay source.
        startRecharge(context);
    }

    public static void startRecharge(Context context) {
        startWithBook(context, "");
    }

    /**
     * Unlike startPayPage, this always opens RechargeActivity regardless of shop type, and sets no
     * bookid.
     */
    public static void startWithCoupon(Context context, String data) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra(couponMoneyKey, data);
        context.startActivity(intent);
    }

    public static void startWithBook(Context context, String pageFrom) {
        startPayPage(context, pageFrom, "");
    }

    public static void startPayPage(final Context context, final String pageFrom, final String paySource) {
        // Without a user, or with userShopType 0, shopType stays 1 and RechargeActivity opens; any
        // non-zero userShopType, for example 2, opens CoinShopActivity instead.
        int shopType = 1;
        if (UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().userShopType != 0) {
            shopType = 0;
        }
        final Intent intent = new Intent(context, shopType == 0 ? CoinShopActivity.class : RechargeActivity.class);
        // pageFrom is stored under "bookid" and read back by getBookId.
        intent.putExtra("bookid", pageFrom);
        // paysource is added only when non-empty, and getPaySource turns a missing one into "".
        if (!TextUtils.isEmpty(paySource)) {
            intent.putExtra("paysource", paySource);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_charge_layout_new;
    }

    @Override
    public void initView() {
        fragmentManager = getSupportFragmentManager();

        showWait();

        initTabs();

        // The payWayInland row is hidden when the region_cn flag is set and shown otherwise.
        if (ResourceUtil.getBoolean(R.bool.region_cn)) {
            binding.payWayInland.setVisibility(View.GONE);
        } else {
            binding.payWayInland.setVisibility(View.VISIBLE);
        }

        resumeOrders();

        binding.wxPay.setOnClickListener(this);
        binding.aliPay.setOnClickListener(this);

        // 设置华为、Google支付
        payPanel = new PayChannelPanel(binding.panelPayGoogleHuaweiStub, new PayChannelPanel.PayCodeListener() {
            @Override
            public void onPayCode(int payCode) {
                // The panel click offset depends on the tab: coin 3, monthly 6, VIP 9, so a Huawei
                // click on the monthly tab reports trackPosition + 6.
                long trackId = (RechargeActivity.this.selectedTab == 0 ? 3 : (RechargeActivity.this.selectedTab == 1 ? 6 : 9));
                reportTrackPositionRelative(trackId);

                payWithCode(payCode);
            }
        });
        // This inflates the panel when available, which setChosen and setEnabledState need before
        // they have any effect.
        payPanel.updateVisibility();

        // 设置背景
        GradientDrawable drawable = DrawableUtils.createGradient(this, new int[]{
                        Color.TRANSPARENT,
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE
                },
                GradientDrawable.Orientation.TOP_BOTTOM);
        // The background fades from transparent at the top to white.
        ViewCompat.setBackground(binding.payGroup, drawable);

        rechargeHelper = new RechargeHelper(this);
        // The helper receives the same book id and pay source, and later every activity result.
        rechargeHelper.init(getBookId(), getPaySource());
    }

    protected void payWithCode(int payCode) {
        // Nothing happens if the current tab's fragment has not been created.
        PayBaseFragment payFragment = getFragment(tabTitles[selectedTab]);
        if (payFragment != null) {
            payFragment.startPay(payCode);
        }
    }

    /**
     * Returns "" rather than null when the extra is missing or empty.
     */
    protected String getBookId() {
        String bookId = "";
        if (getActivity() != null) {
            bookId = getActivity().getIntent().getStringExtra("bookid");
            if (TextUtils.isEmpty(bookId))
                bookId = "";
        }
        return bookId;
    }

    @Override
    public void cancel() {
        ToastUtil.show(R.string.pay_failed);
    }

    /**
     * 统计打开充值中心来源
     */
    protected String getPaySource() {
        String fromSource = "";
        if (getActivity() != null) {
            fromSource = getActivity().getIntent().getStringExtra("paysource");
            if (TextUtils.isEmpty(fromSource))
                fromSource = "";
        }
        return fromSource;
    }

    @Override
    public void failed(int payCode, String msg) {
        ToastUtil.show(R.string.pay_failed);
    }

    private void initTabs() {
        navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setLeftPadding(0);
        navigator.setRightPadding(0);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // getCount follows tabTitles, so the title array defines the number of tabs.
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator indicator = new DrawablePagerIndicator(context);
                indicator.setMode(3);
                indicator.setDrawableRes(R.drawable.wian_regular_input_btn_default);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.main_title_color));
                simplePagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.main_title_highlight_color));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedTab is updated first so the analytics id, the shown fragment and
                        // refreshPayButtons all use the new tab.
                        selectedTab = index;

                        // Tab clicks report offsets 1, 4 and 7, each two below the panel offsets
                        // 3, 6 and 9 of the same tab.
                        long trackId = index == 0 ? 1L : (index == 1 ? 4L : 7L);
                        AnalyticsReporter.reportClickPositionId(trackPosition + trackId);

                        // The navigator has no ViewPager, so the indicator is moved by hand with a
                        // selection and a zero-offset scroll.
                        binding.rechargeTab.onPageSelected(index);
                        binding.rechargeTab.onPageScrolled(index, 0f, 0);
                        RechargeActivity.this.showPayTab(tabTitles[index]);

                        refreshPayButtons();
                    }
                });
                return simplePagerTitleView;
            }
        });

        binding.rechargeTab.setNavigator(navigator);
        // The coin tab is shown at start-up.
        showPayTab(tabTitles[0]);
    }

    /**
     * Returns false only when no fragment can be made for the tag; a new fragment is cached only
     * after it has been shown.
     */
    private boolean showPayTab(String tag) {
        PayBaseFragment fragment = getFragment(tag);
        if (fragment == null) {
            fragment = createFragment(tag);
            if (fragment != null) {
                showFragment(fragment, tag);
                fragmentCache.put(tag, fragment);
            } else {
                return false;
            }
        } else {
            showFragment(fragment, tag);
        }
        return true;
    }

    private PayBaseFragment createFragment(String fragmentTag) {
        if (!TextUtils.isEmpty(fragmentTag)) {
            // Tags are matched case-insensitively against the current title strings; an empty or
            // unknown tag yields null.
            if (fragmentTag.equalsIgnoreCase(ResourceUtil.getString(R.string.pay_title_coin))) {
                try {
                    Bundle bundle = new Bundle();
                    // The coupon extra is passed on as-is and is null when the activity was not
                    // started with a coupon.
                    bundle.putString(couponMoneyKey, getIntent().getStringExtra(couponMoneyKey));
                    Fragment fragment = Fragment.instantiate(this, CoinFragment.class.getCanonicalName(), bundle);
                    if (fragment instanceof PayBaseFragment) {
                        return (PayBaseFragment) fragment;
                    }
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            } else if (fragmentTag.equalsIgnoreCase(ResourceUtil.getString(R.string.pay_title_monthly))) {
                Fragment fragment = Fragment.instantiate(this, SignCardFragment.class.getCanonicalName());
                if (fragment instanceof PayBaseFragment) {
                    return (PayBaseFragment) fragment;
                }
            } else if (fragmentTag.equalsIgnoreCase(ResourceUtil.getString(R.string.signcard_item_vip))) {
                Fragment fragment = Fragment.instantiate(this, VipCardFragment.class.getCanonicalName());
                if (fragment instanceof PayBaseFragment) {
                    return (PayBaseFragment) fragment;
                }
            }
        }
        return null;
    }

    private void showFragment(PayBaseFragment fragment, String tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each switch replaces the container content and adds a back-stack entry.
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // The bottom pay group is hidden on the coin tab and shown on the others.
        if (tag.equals(ResourceUtil.getString(R.string.pay_title_coin))) {
            binding.payGroup.setVisibility(View.GONE);
        } else {
            binding.payGroup.setVisibility(View.VISIBLE);
        }
    }

    public PayBaseFragment getFragment(String tag) {
        return fragmentCache.get(tag);
    }

    // 得到支付参数
    private PayParameterData getCurrentPayParams() {
        return getPayParams(true);
    }

    /**
     * alertError is passed to the fragment: paying asks with true, while refreshPayButtons asks
     * with false. The result is null when the current tab has no fragment.
     */
    private PayParameterData getPayParams(boolean alertError) {
        PayBaseFragment payFragment = getFragment(tabTitles[selectedTab]);
        if (payFragment != null) {
            return payFragment.getPayParameter(alertError);
        }
        return null;
    }

    private void checkOrderResult(PayCreateOrderResult orderResult) {
        // A null result shows pay_failed; a non-null result does nothing here.
        if (orderResult == null) {
            ToastUtil.showMessage(R.string.pay_failed);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kf_phone:
                Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                // Opens the dialer with the number filled in; it does not place the call.
                intentPhone.setData(Uri.parse("tel:" + getString(R.string.commen_kf_phone)));
                startActivity(intentPhone);
                break;
            case R.id.kf_qq:
                // The toast appears only when copy reports success.
                if (copy(getString(R.string.commen_kf_qq))) {
                    ToastUtil.showText(ResourceUtil.formatString(R.string.dismiss_errorreport_copy_msg, getString(R.string.commen_kf_qq)));
                }
                break;
            case R.id.kf_weixin:
                if (copy(getString(R.string.commen_kf_wx))) {
                    ToastUtil.showText(ResourceUtil.formatString(R.string.dismiss_errorreport_copy_msg, getString(R.string.commen_kf_wx)));
                }
                break;
            case R.id.wx_pay:
            case R.id.ali_pay:
                int channelId;
                if (view.getId() == R.id.ali_pay) {
                    //支付宝支付
                    channelId = 3;
                } else if (view.getId() == R.id.wx_pay) {
                    //微信支付
                    channelId = 14;
                } else {
                    //渠道错误
                    break;
                }
                PayConfigs.Channel selectedChannel = PayManager.getInstance().getPayChannelItemByPayCodeType(channelId, -1);
                PayParameterData payParameterData = getCurrentPayParams();
                // Stops with no message when the channel is not configured, the current tab gives
                // no parameters, or payMoney is empty.
                if (selectedChannel == null || payParameterData == null || TextUtils.isEmpty(payParameterData.payMoney))
                    break;

                // The create-order event is reported before the action runs, so it is counted even
                // if the action then throws.
                PayTrackReporter.reportCreateOrder(channelId);
                try {
                    executeNdAction(RechargeCoinNdAction.createRechargeNdAction(channelId, payParameterData));
                } catch (NumberFormatException e) {
                    LogUtils.logException(e);
                }
                break;
        }
    }

    public void refreshPayButtons() {
        // 支付渠道设置选中态
        PayParameterData payParams = getPayParams(false);
        // The buttons are active only when the current tab can give pay parameters without
        // alerting, otherwise all are dimmed to half opacity.
        boolean enabled = payParams != null;
        payPanel.setChosen(enabled);
        payPanel.setEnabledState(enabled);
        binding.aliPay.setAlpha(enabled ? 1.0f : 0.5f);
        binding.wxPay.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Returns true only if both resume calls finish; if the Google resume throws, the Huawei
     * resume is skipped.
     */
    public boolean resumeOrders() {
        boolean result = false;
        try {
            PayInstanceManager.INSTANCE.googleOrderResume();
            PayInstanceManager.INSTANCE.huaWeiOrderResume();
            result = true;
        } catch (Throwable th) {
            LogUtils.logException(th);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CouponChoiceActivity.requestCode) {
            // -2 marks a missing coupon id; any other value is passed to the cached coin fragment,
            // and only if it is a CoinFragment.
            int couponItemId = data.getIntExtra(CouponChoiceActivity.couponIdExtra, -2);
            if (couponItemId != -2) {
                PayBaseFragment fragment = getFragment(ResourceUtil.getString(R.string.pay_title_coin));
                if (fragment instanceof CoinFragment) {
                    ((CoinFragment) fragment).selectItem(couponItemId);//选中上个页面的cid代金卷
                }
            }
        }

        // Results for request 774 go to the current tab's fragment, while all results, including
        // those, also go to rechargeHelper.
        if (requestCode == 774) {
            PayBaseFragment payFragment = getFragment(tabTitles[selectedTab]);
            if (payFragment != null) {
                payFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (rechargeHelper != null) {
            rechargeHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes at once, so back-stack entries added by showFragment are never popped by the
        // back key.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Observer removal failures are swallowed so orderFixService and super.onDestroy still
        // run.
        try {
            GoogleRechargeObservable.getInstance().deleteObserver(this);
            OrderObservable.getInstance().deleteObserver(this);
        } catch (Throwable ee) {
        }
        try {
            PayManager.orderFixService("2");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only Google recharge notifications are handled; the activity removes itself first, so
        // one registration yields at most one success.
        if (o instanceof GoogleRechargeObservable) {
            GoogleRechargeObservable observable = (GoogleRechargeObservable) o;
            observable.deleteObserver(this);
            success();
        }
    }

    @Override
    public void success() {
        ToastUtil.show(R.string.pay_successful);
        // After the toast, the current tab's fragment is asked to scheduleRetry; nothing happens
        // if it has not been created.
        PayBaseFragment payFragment = getFragment(tabTitles[selectedTab]);
        if (payFragment != null) {
            payFragment.scheduleRetry();
        }
    }
}
