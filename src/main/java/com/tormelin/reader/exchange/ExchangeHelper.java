/*
 * Runs a points-shop exchange once an address is held. exchange builds a signed request carrying
 * the item id and posts it through the shared HTTP client. The reply reaches two optional
 * listeners: the long-lived result listener set through setOnResultListener, and, on success only,
 * the completion listener passed with that call. The address field is the only state that decides
 * which of the two paths exchange takes.
 */
package com.tormelin.reader.exchange;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/**
 * Exchanges a points shop item (3508). Without a delivery address the address screen is opened
 * instead (request code 10001; its result comes back through setAddress).
 */
public class ExchangeHelper implements ExchangeHandler {
    public static final int REQUEST_ADDRESS = 10001;
    static final int EXCHANGE = 3508;

    public interface OnCompleteListener {
        void onComplete();
    }

    private AddressInfo address;
    private ExchangeCallbacks.OnResultListener resultListener;

    @Override
    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public void setOnResultListener(ExchangeCallbacks.OnResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void exchange(Fragment fragment, JiFenShopItem item, OnCompleteListener listener) {
        // The address is never cleared here, so once set, every later exchange skips the address
        // screen.
        if (address == null) {
            // A detached fragment has no context. In that case nothing is started and the call
            // does nothing.
            if (fragment.getContext() != null) {
                fragment.startActivityForResult(new Intent(fragment.getContext(), ExchangeAddressActivity.class), REQUEST_ADDRESS);
            }
            return;
        }
        String url = new RequestBuilder().addParam("itemId", item.id).buildUrl(EXCHANGE);
        HttpHelper.Companion.getClient().newRequest().setResponseClass(Void.class).setUrl(url).requestCode(EXCHANGE).needSign(true)
                .setCallback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        // A null reply counts as a failure. The spent flag always equals success,
                        // so a failed reply reports that no points were taken.
                        boolean success = ndData != null && ndData.isSuccess();
                        // A null reply gives an empty message, and that empty text still goes to
                        // the toast and the result listener.
                        String message = ndData == null ? "" : ndData.Description;
                        ToastUtil.show(message);
                        if (resultListener != null) {
                            resultListener.onResult(success, success, message);
                        }
                        if (success && listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        // On a transport error the code is the only message. No toast is shown and
                        // the completion listener is not called.
                        if (resultListener != null) {
                            resultListener.onResult(false, false, String.valueOf(code));
                        }
                    }
                }).request();
    }
}
