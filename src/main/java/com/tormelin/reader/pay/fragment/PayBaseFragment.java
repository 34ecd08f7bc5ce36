/*
 * Base for pay fragments: reads the book id and pay source from the host activity's intent extras,
 * records the analytics entry position, and starts a payment. startPay relies on the subclass's
 * buildPayParameter and turns its result into a bundle for PayInstanceManager; a null result means
 * no payment is started.
 */
package com.tormelin.reader.pay.fragment;

import com.tormelin.analytics.TrackHelper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.viewbinding.ViewBinding;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.base.BaseFragment;

import java.util.Observer;

import payment.PayConstants2;

public abstract class PayBaseFragment<T extends ViewBinding> extends BaseFragment<T> {

    @Override
    public boolean isNeedTitleBar() {
        return false;
    }

    /**
     * Subclasses receive checkRepeat unchanged; CoinFragment forwards it to buildPayParameter with
     * pay code 0.
     */
    public abstract PayParameterData getPayParameter(boolean checkRepeat);

    public abstract PayParameterData buildPayParameter(boolean checkRepeat, int payCode);

    /**
     * Asks the subclass to retry a charge load; CoinFragment schedules one only while a countdown
     * is still running.
     */
    public abstract void scheduleRetry();

    @Override
    public boolean isShowLoading() {
        return false;
    }

    protected String getBookId() {
        // Returns an empty string when there is no host activity or the bookid extra is missing or
        // empty; getPaySource applies the same rule to the paysource extra.
        String bookId = "";
        if (getActivity() != null) {
            String id = getActivity().getIntent().getStringExtra("bookid");
            if (!TextUtils.isEmpty(id)) {
                bookId = id;
            }
        }
        return bookId;
    }

    /** Records from which entry of the page the payment starts (analytics position). */
    protected void setPayEntry(long entry) {
        // The recorded position is trackPosition offset by entry; CoinFragment's channel panel
        // passes 3.
        TrackHelper.setPosition(trackPosition + entry);
    }

    protected String getPaySource() {
        String paySource = "";
        if (getActivity() != null) {
            String source = getActivity().getIntent().getStringExtra("paysource");
            if (!TextUtils.isEmpty(source)) {
                paySource = source;
            }
        }
        return paySource;
    }

    public void startPay(int payCode) {
        // 记录用户最后一次支付操作的时间
        PreferenceHelper.getInstance().putLong("LAST_RECHARGE_ACTION_TIME", SystemClock.elapsedRealtime());
        // The action time is stored before parameters are built, so it is recorded even when a
        // null parameter stops the payment.
        PayParameterData parameter = buildPayParameter(true, payCode);
        if (parameter == null)
            return;
        // Google支付渠道，添加监听
        if (payCode == 12 && getActivity() instanceof Observer) {
            GoogleRechargeObservable.getInstance().addObserver((Observer) getActivity());
        }
        try {
            // Each parameter field is stored under a fixed string key, with payMoney converted
            // through String.valueOf; exceptions while building the bundle or launching the
            // payment are only logged.
            final Bundle mBundle = new Bundle();
            mBundle.putString("itemId", parameter.itemId);
            mBundle.putString("configId", parameter.payConfigId);
            mBundle.putString("money", String.valueOf(parameter.payMoney));
            mBundle.putString("shopItemId", parameter.shopItemId);
            mBundle.putString("couponId", parameter.couponId);
            mBundle.putString("pay_source", parameter.paySource);
            mBundle.putString("custom_data", parameter.customData);
            PayInstanceManager.INSTANCE.startPay(payCode, getActivity(), mBundle, PayConstants2.REQUEST_CODE);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }
}
