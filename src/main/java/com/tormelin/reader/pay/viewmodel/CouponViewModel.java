/*
 * Loads coupon lists from the server and hands them to observers through LiveData holders that are
 * created on first access. loadEffectiveCoupons fetches one response holding usable and unusable
 * coupons, wraps each in a CouponItem, preselects one usable coupon and posts a single combined
 * list. loadCouponPage pages through coupons of a given type, keeping a page counter and an
 * exhausted flag per type in the two maps. Each page result goes to one of three holders chosen by
 * type. Callers are expected to check isExhausted before asking for another page.
 */
package com.tormelin.reader.pay.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.coupon.Action_500372;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;
import coupon.CouponItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponViewModel extends BaseViewModel {
    // 当前页数
    private Map<Integer, Integer> pageIndexes = new HashMap<>();
    // 是否加载结束
    private Map<Integer, Boolean> exhaustedTypes = new HashMap<>();

    /**
     * Receives the merged usable-plus-unusable list from loadEffectiveCoupons, or null when that
     * list is empty.
     */
    private MutableLiveData<List<CouponItem>> combinedCoupons;
    private MutableLiveData<List<CouponsData>> effectiveCoupons;
    private MutableLiveData<List<CouponsData>> ineffectiveCoupons;
    /**
     * Receives pages requested with type 2; types 0 and 1 go to the effective and ineffective
     * holders.
     */
    private MutableLiveData<List<CouponsData>> couponItems;

    public MutableLiveData<List<CouponItem>> getCombinedCoupons() {
        if (combinedCoupons == null) {
            combinedCoupons = new MutableLiveData<>();
        }
        return combinedCoupons;
    }

    /**
     * A type that has never been marked reads as not exhausted, so the first page of any type can
     * always be requested.
     */
    public boolean isExhausted(int type) {
        Boolean value = exhaustedTypes.get(type);
        return value == null ? false : value;
    }

    public MutableLiveData<List<CouponsData>> getCouponItems() {
        if (couponItems == null) {
            couponItems = new MutableLiveData<>();
        }
        return couponItems;
    }

    public MutableLiveData<List<CouponsData>> getEffectiveCoupons() {
        if (effectiveCoupons == null) {
            effectiveCoupons = new MutableLiveData<>();
        }
        return effectiveCoupons;
    }

    public MutableLiveData<List<CouponsData>> getIneffectiveCoupons() {
        if (ineffectiveCoupons == null) {
            ineffectiveCoupons = new MutableLiveData<>();
        }
        return ineffectiveCoupons;
    }

    /**
     * The payCfgId goes into the request; usedCouponId is never sent and only decides which
     * returned coupon starts out selected.
     */
    public void loadEffectiveCoupons(int payCfgId, int usedCouponId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.put("payCfgId", payCfgId);
        final String url = requestBuilder.buildUrl(500371);

        httpHelper.newRequest()
                .setResponseClass(Action_500371.class)
                .setFlag(true)
                .setUrl(url)
                .setRequestCode(500371)
                .setCallback(new HttpCallback<BaseData<Action_500371>>() {
                    @Override
                    public void onPulled(BaseData<Action_500371> ndData) {
                        // Any other status posts nothing, so observers keep whatever value they
                        // already had.
                        if (ndData.StatusCode == 10000) {
                            ArrayList<CouponItem> data = new ArrayList<>();
                            Action_500371 action500371 = ndData.get();

                            // 有效优惠券
                            List<CouponsData> effectiveCoupons = action500371.effectiveCoupons;
                            boolean usedPayCfgCoupon = false; // 已使用优惠券
                            if (effectiveCoupons != null) {
                                for (int i = 0; i < effectiveCoupons.size(); i++) {
                                    CouponItem item = new CouponItem();
                                    item.coupon = effectiveCoupons.get(i);
                                    // 标记当前使用的优惠券
                                    if (item.coupon.id == usedCouponId) {
                                        usedPayCfgCoupon = true;
                                        item.selected = true;
                                    }
                                    item.effective = true;
                                    data.add(item);
                                }
                                // When no usable coupon matches usedCouponId, the first usable one
                                // is selected instead. For example, with usable ids 5, 7 and 9,
                                // usedCouponId 7 selects the item for 7, while usedCouponId 3
                                // selects the item for 5.
                                if (!usedPayCfgCoupon) {
                                    if (data.size() > 0) {
                                        data.get(0).selected = true;
                                    }
                                }
                            }
                            // 无效优惠券
                            List<CouponsData> ineffectiveCoupons = action500371.ineffectiveCoupons;
                            if (ineffectiveCoupons != null) {
                                for (int i = 0; i < ineffectiveCoupons.size(); i++) {
                                    CouponItem item = new CouponItem();
                                    item.coupon = ineffectiveCoupons.get(i);
                                    // Only the first unusable coupon is flagged, counting within
                                    // the unusable list, so it marks where the unusable part of
                                    // the merged list begins.
                                    item.first = i == 0;
                                    item.effective = false;
                                    data.add(item);
                                }
                            }

                            // An empty result is posted as null, not as an empty list, so
                            // observers must handle null.
                            if (data.isEmpty()) {
                                getCombinedCoupons().postValue(null);
                            } else {
                                getCombinedCoupons().postValue(data);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable err) {
                        // Only a toast is shown; combinedCoupons is not updated.
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                })
                .execute();
    }

    /**
     * The page counter is advanced before the request is sent, so each call asks for the next page
     * whether or not earlier calls succeeded. For example, the first call for type 1 requests page
     * 1 and the second requests page 2.
     */
    public void loadCouponPage(int type) {
        Integer page = pageIndexes.get(type);
        if (page == null) {
            page = 0;
        }
        final int currentPage = page + 1;
        pageIndexes.put(type, currentPage);

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.put("pi", currentPage);
        // Pages hold 10 coupons. A page shorter than 10 does not mark the type exhausted; only an
        // empty page does.
        requestBuilder.put("ps", 10);
        requestBuilder.put("type", type);
        final String url = requestBuilder.buildUrl(500372);

        httpHelper.newRequest()
                .setResponseClass(Action_500372.class)
                .setFlag(true)
                .setUrl(url)
                .setRequestCode(500372)
                .setCallback(new HttpCallback<BaseData<Action_500372>>() {
                    // 0：有效，1：已失效，2：优惠券列表
                    private void deliverResult(List<CouponsData> list, int type) {
                        // A type other than 0, 1 or 2 is fetched but delivered to no holder.
                        if (type == 0) {
                            getEffectiveCoupons().setValue(list);
                        }
                        if (type == 1) {
                            getIneffectiveCoupons().setValue(list);
                        }
                        if (type == 2) {
                            getCouponItems().setValue(list);
                        }
                    }

                    @Override
                    public void onPulled(BaseData<Action_500372> ndData) {
                        if (ndData.StatusCode == 10000) {
                            // With a success status but a null list, nothing is delivered and the
                            // exhausted flag is left unchanged.
                            if (ndData.get().couponItems != null) {
                                if (ndData.get().couponItems.isEmpty()) {
                                    exhaustedTypes.put(type, true);
                                }
                                deliverResult(ndData.get().couponItems, type);
                            }
                        } else {
                            // A failed status delivers null so the observer for this type still
                            // receives an update.
                            deliverResult(null, type);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable err) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        deliverResult(null, type);
                    }
                })
                .execute();
    }

    /**
     * 标记该类型数据已到尾页
     */
    public void markExhausted(int type) {
        // Negative types are ignored and leave the map unchanged.
        if (type < 0) {
            return;
        }
        exhaustedTypes.put(type, true);
    }
}
