/*
 * loadData fetches the reward page for a book and publishes two LiveData values: the whole
 * response and its rewards list. Any failure leaves both unchanged. doReward posts the chosen
 * amount and reports the outcome through a BindCallback without reloading anything, so the caller
 * decides what to refresh.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import java.util.List;

import reader.changdu.com.reader.R;

/**
 * Reward page of a book: the page data (40010) and its amounts, and the reward itself (40006).
 * A failed reward reaches the callback as "StatusCode,Description".
 */
public class ChapterRewardViewModel extends BaseViewModel {
    private final MutableLiveData<Response_40010> rewardData = new MutableLiveData<>();
    /**
     * Set straight from the response's rewards field on each successful load.
     */
    private final MutableLiveData<List<Response_40010.RewardItem>> rewardItems = new MutableLiveData<>();

    public MutableLiveData<Response_40010> getRewardData() {
        return rewardData;
    }

    public MutableLiveData<List<Response_40010.RewardItem>> getRewardItems() {
        return rewardItems;
    }

    public void loadData(String bookId) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        httpHelper.newRequest().responseType(Response_40010.class).url(builder.buildUrl(40010)).requestCode(40010)
                .callback(new HttpCallback<BaseData<Response_40010>>() {
                    @Override
                    public void onPulled(BaseData<Response_40010> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            // Items are published first, so an observer of rewardData already
                            // finds the new list in rewardItems.
                            rewardItems.setValue(ndData.get().rewards);
                            rewardData.setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
    }

    /** Rewards the book with amount coins; ignoreTeamTip confirms a reward the team tip warned of. */
    public void doReward(boolean ignoreTeamTip, String bookId, int amount, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        builder.addParam("RewardNum", amount);
        // Booleans go to the server as 1 or 0.
        builder.addParam("IgnoreTeamTip", ignoreTeamTip ? 1 : 0);
        httpHelper.newRequest().responseType(Void.class).url(builder.buildUrl(40006)).requestCode(40006)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        // A null body and a transport error give the same network-busy text.
                        if (ndData == null) {
                            callback.onError(ResourceUtil.getString(R.string.network_is_busy_and_try_again_later));
                        } else if (ndData.StatusCode == 10000) {
                            callback.onSuccess();
                        } else {
                            // For example, status 5 with Description x becomes "5,x". A caller can
                            // split at the first comma to recover the status.
                            callback.onError(ndData.StatusCode + "," + ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        callback.onError(ResourceUtil.getString(R.string.network_is_busy_and_try_again_later));
                    }
                }).execute();
    }
}
