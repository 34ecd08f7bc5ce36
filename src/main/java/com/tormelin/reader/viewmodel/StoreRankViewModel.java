/*
 * All three loads go through request, which calls back with the wrapper, or with null on any
 * failure. pageIndex is the shared page cursor: loadRankData and refresh reset it to 1, and only a
 * successful loadMore advances it.
 */
package com.tormelin.reader.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.beandata.rank.RankModuleWrapper;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/**
 * The store's ranking page (142): the ranks to choose from (rankModules), the rank shown
 * (currentRank, first page of its books) and the pages loaded after it (moreRankData, whose first
 * module holds the new books; null when loading failed).
 */
public class StoreRankViewModel extends BaseViewModel {
    /**
     * Used both as the URL code and as the request code of the ranking endpoint.
     */
    static final int RANK = 142;

    private final MutableLiveData<RankModuleWrapper> rankModules = new MutableLiveData<>();
    private final MutableLiveData<RankData> currentRank = new MutableLiveData<>();
    private final MutableLiveData<RankModuleWrapper> moreRankData = new MutableLiveData<>();
    private final MutableLiveData<ReportCDData> reportData = new MutableLiveData<>();
    /**
     * The last page loaded successfully for the current rank; loadMore asks for pageIndex + 1.
     */
    private int pageIndex = 1;

    public MutableLiveData<RankModuleWrapper> getRankModules() {
        return rankModules;
    }

    public MutableLiveData<RankData> getCurrentRank() {
        return currentRank;
    }

    public MutableLiveData<RankModuleWrapper> getMoreRankData() {
        return moreRankData;
    }

    /** The load time of the first answer, for analytics. */
    public MutableLiveData<ReportCDData> getReportData() {
        return reportData;
    }

    /** Loads the ranks and shows the first one; with report the load time is posted too. */
    public void loadRankData(boolean report) {
        long start = System.currentTimeMillis();
        pageIndex = 1;
        request(null, 1, wrapper -> {
            if (report) {
                // Posted before the result is checked, so a failed load still reports its
                // duration.
                reportData.setValue(new ReportCDData(0, 7, System.currentTimeMillis() - start));
            }
            // On failure or an empty module list nothing changes, so rankModules and currentRank
            // keep their earlier values.
            if (wrapper != null && wrapper.module != null && !wrapper.module.isEmpty()) {
                rankModules.setValue(wrapper);
                currentRank.setValue(wrapper.module.get(0));
            }
        });
    }

    /** Loads the first page of the rank shown again. */
    public void refresh() {
        RankData rank = currentRank.getValue();
        // With no rank yet, because the first load failed or never ran, refresh falls back to the
        // full load.
        if (rank == null) {
            loadRankData(false);
            return;
        }
        pageIndex = 1;
        request(rank, 1, wrapper -> {
            if (wrapper != null && wrapper.module != null && !wrapper.module.isEmpty()) {
                currentRank.setValue(wrapper.module.get(0));
            } else {
                // On failure the same rank object is set again, so observers are notified even
                // when the reload fails.
                currentRank.setValue(rank);
            }
        });
    }

    public void loadMore() {
        // If no rank is shown, no rankId is sent, which gives the initial request but for a later
        // page.
        request(currentRank.getValue(), pageIndex + 1, wrapper -> {
            if (wrapper != null && wrapper.module != null && !wrapper.module.isEmpty()) {
                // Example: after refresh pageIndex is 1, so loadMore asks for page 2 and on
                // success sets it to 2, and the next call asks for 3. A failure leaves it at 1,
                // and page 2 is asked for again.
                pageIndex++;
                moreRankData.setValue(wrapper);
            } else {
                moreRankData.setValue(null);
            }
        });
    }

    private interface Result {
        void on(@Nullable RankModuleWrapper wrapper);
    }

    private void request(@Nullable RankData rank, int page, Result result) {
        RequestBuilder builder = new RequestBuilder();
        if (rank != null) {
            builder.addParam("rankId", rank.moreId);
        }
        builder.addParam("pageIndex", page);
        httpHelper.newRequest().setResponseClass(RankModuleWrapper.class).setUrl(builder.buildUrl(RANK)).requestCode(RANK)
                .setCallback(new HttpCallback<BaseData<RankModuleWrapper>>() {
                    @Override
                    public void onPulled(BaseData<RankModuleWrapper> ndData) {
                        // Success here is decided by isSuccess; a successful answer with no body
                        // also passes null on.
                        result.on(ndData != null && ndData.isSuccess() ? ndData.get() : null);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        result.on(null);
                    }
                }).request();
    }
}
