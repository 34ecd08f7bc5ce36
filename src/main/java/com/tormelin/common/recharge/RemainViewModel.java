/*
 * Fetches the recharge-retention offer from endpoint 3709 and publishes it through
 * responseLiveData for a dialog to show. setPayParams and setBookInfo store values that
 * requestRemain later reads: shopItemId, bookId and uploadPaySource shape the request, and itemId
 * is copied onto the response. A success with status 10000 posts the response and records its
 * paySource; a network error shows a toast instead.
 */
package com.tormelin.common.recharge;

import request.RequestBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.pay.Response_3709;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.extend.HttpCallback;

public class RemainViewModel extends BaseViewModel {
    /**
     * These public fields are filled by setPayParams. paySource is not among them; it is
     * overwritten from each successful response.
     */
    public String configId;
    public String itemId;
    public String money;
    public String shopItemId;
    public String couponId;//优惠券
    public String customData;
    public String payCode;//充值code
    public String paySource;

    private String bookId;
    private String uploadPaySource;

    /**
     * Filled with postValue, so the HTTP callback may deliver on any thread.
     */
    public MutableLiveData<Response_3709> responseLiveData = new MutableLiveData<>();

    public void requestRemain(String callMoney, String couponId, String pageSource) {
        // The "retain" and "none" page sources skip the request entirely, and nothing is posted.
        if ("retain".equals(pageSource)) {
            return;
        }
        if ("none".equals(pageSource)) {
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        // Uses the couponId argument, not the field of the same name; an empty or null value is
        // sent as "0", and so is an empty shopItemId.
        builder.addParam("couponId", TextUtils.isEmpty(couponId) ? "0" : couponId);
        builder.addParam("money", callMoney);
        builder.addParam("shopItemId", TextUtils.isEmpty(shopItemId) ? "0" : shopItemId);
        if (!TextUtils.isEmpty(bookId)) {
            builder.addParam("bookId", bookId);
        }
        if (FormatUtil.isEmpty(pageSource)) {
            // An empty pageSource falls back to uploadPaySource, or to "half" when that is empty
            // too.
            pageSource = TextUtils.isEmpty(uploadPaySource) ? "half" : uploadPaySource;
        }
        if (!FormatUtil.isEmpty(pageSource)) {
            builder.addParam("pageSource", pageSource);
        }
        String url = builder.buildUrl(3709);
        // The request code and the URL id are both 3709, and caching is turned on.
        httpHelper.newBuilder().responseClass(Response_3709.class).url(url).requestCode(3709).useCache(Boolean.TRUE).callback(new HttpCallback<BaseData<Response_3709>>() {
            @Override
            public void onPulled(BaseData<Response_3709> ndData) {
                // Any other status code is ignored, with no post and no toast.
                if (ndData.StatusCode == 10000) {
                    Response_3709 responseData = ndData.get();
                    // Tags the response with the item id so the dialog's price-text lookups can
                    // use it.
                    responseData.clientItemId = RemainViewModel.this.itemId;
                    responseLiveData.postValue(responseData);
                    paySource = responseData.paySource;
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.no_net_toast));
            }
        }).execute();
    }

    /**
     * The argument order differs from the field order (money comes before couponId, and itemId
     * before shopItemId), so callers must match it. paySource is not set here.
     */
    public void setPayParams(String configId, String money, String couponId, String itemId, String shopItemId, String payCode, String customData) {
        this.configId = configId;
        this.money = money;
        this.couponId = couponId;
        this.itemId = itemId;
        this.shopItemId = shopItemId;
        this.payCode = payCode;
        this.customData = customData;
    }

    /**
     * Both values are read by requestRemain: bookId is sent only when non-empty, and
     * uploadPaySource is the fallback page source.
     */
    public void setBookInfo(String bookId, String uploadPaySource) {
        this.bookId = bookId;
        this.uploadPaySource = uploadPaySource;
    }
}
