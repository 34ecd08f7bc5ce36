/*
 * loadData stores the book id and fetches the gift list; on success it publishes gifts, records
 * and the selected gift, and on failure it only shows a toast. sendGift reuses the stored bookId,
 * so loadData must run first, or the send goes out with a null book id. Balances come separately
 * from refreshBalance, which also updates the shared UserManager account.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.gift.Response400101;
import com.tormelin.beandata.gift.Response400102;
import com.tormelin.beandata.gift.ResponseGift400101;
import com.tormelin.beandata.gift.ResponseRecord400101;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.gift.GiftSendRequest;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;

import reader.changdu.com.reader.R;

/**
 * Gift screen of a book: the gifts and sent records (400101), the selected gift (the default
 * one, else the first), the user's coin and gift-coin balances (from the account, USER_INFO) and
 * sending a gift (400102).
 */
public class GiftViewModel extends BaseViewModel {
    public final MutableLiveData<ArrayList<ResponseGift400101>> gifts = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<ResponseRecord400101>> records = new MutableLiveData<>();
    public final MutableLiveData<ResponseGift400101> selectedGift = new MutableLiveData<>();
    public final MutableLiveData<Integer> coinBalance = new MutableLiveData<>();
    public final MutableLiveData<Integer> pointBalance = new MutableLiveData<>();
    /**
     * Set by loadData and read only by sendGift; null until loadData runs.
     */
    private String bookId;

    public void loadData(String bookId) {
        this.bookId = bookId;
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("bookid", bookId);
        httpHelper.newRequest().responseType(Response400101.class).url(builder.buildUrl(400101)).requestCode(400101)
                .callback(new HttpCallback<BaseData<Response400101>>() {
                    @Override
                    public void onPulled(BaseData<Response400101> ndData) {
                        Response400101 data = ndData == null ? null : ndData.get();
                        if (ndData == null || ndData.StatusCode != 10000 || data == null) {
                            // On failure nothing is published, so observers keep whatever an
                            // earlier load set. The toast shows the server's description when
                            // there is an envelope, else a generic message.
                            ToastUtil.show(ndData == null ? ResourceUtil.getString(R.string.data_exception) : ndData.Description);
                            return;
                        }
                        // A null gift list becomes an empty one, so gifts is never published as
                        // null; records, however, may be published as null.
                        ArrayList<ResponseGift400101> list = data.gifts == null ? new ArrayList<>() : data.gifts;
                        gifts.setValue(list);
                        records.setValue(data.records);
                        // With an empty list selectedGift is left untouched, so it may still hold
                        // a gift from an earlier load.
                        if (!list.isEmpty()) {
                            // Example: for gifts [A, B(default), C], B is selected; with no
                            // default flag set, A is chosen; if several are default, the first one
                            // wins because of the break.
                            ResponseGift400101 selected = list.get(0);
                            for (ResponseGift400101 gift : list) {
                                if (gift.isDefault) {
                                    selected = gift;
                                    break;
                                }
                            }
                            selectedGift.setValue(selected);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }

    /** Reloads the account and shows its coins and gift coins. */
    public void refreshBalance() {
        httpHelper.newRequest().responseType(UserInfoData.class).url(new RequestBuilder().buildUrl(RequestCodes.USER_INFO))
                .requestCode(RequestCodes.USER_INFO)
                .callback(new HttpCallback<BaseData<UserInfoData>>() {
                    @Override
                    public void onPulled(BaseData<UserInfoData> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            UserInfoData user = ndData.get();
                            // The account is saved to UserManager before the balances are
                            // published, so the shared account matches what this screen shows.
                            UserManager.getInstance().setUser(user);
                            coinBalance.setValue(user.money);
                            pointBalance.setValue(user.giftMoney);
                        }
                    }

                    // Errors are silent: the balances keep their last values.
                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
    }

    public void sendGift(long giftId, VerifyCallback<Response400102> callback) {
        // Delegates to GiftSendRequest with the stored bookId; the outcome arrives only through
        // callback, and this method does not refresh the balances.
        GiftSendRequest.sendGift(giftId, bookId, httpHelper, callback);
    }
}
