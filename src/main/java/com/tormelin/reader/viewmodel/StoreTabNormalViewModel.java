/*
 * setDataSource must be called before loadData, loadMore or reloadBookList, since they use
 * dataSource without a null check; it also registers this model as the source's load listener.
 * Results come back through onPageLoaded and onLoadError, which pass them on to the listener set
 * by setLoadListener. loadMore and reloadBookList reuse the channel and schemeId of the last
 * loadData.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.bookstore.Response141;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.reader.bookstore.StoreBean;
import com.tormelin.reader.bookstore.StoreDataSource;

import java.util.List;

/**
 * A channel page of the store: loads its rows through the data source (first page, refresh,
 * next page) and hands them to the page's listener. The first load's duration is reported.
 */
public class StoreTabNormalViewModel extends BaseViewModel implements StoreDataSource.PageLoadListener {
    public final MutableLiveData<ReportCDData> reportData = new MutableLiveData<>();

    private StoreDataSource dataSource;
    private StoreDataSource.StoreLoadListener loadListener;
    private Response140.ChannelDto channel;
    private int schemeId;
    /**
     * Becomes true when the first report callback runs, so each view model reports only one
     * duration.
     */
    private boolean reported;

    public void setChannel(Response140.ChannelDto channel) {
        this.channel = channel;
    }

    public void setSchemeId(int schemeId) {
        this.schemeId = schemeId;
    }

    public void setDataSource(StoreDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.loadListener = this;
    }

    public void setLoadListener(StoreDataSource.StoreLoadListener listener) {
        loadListener = listener;
    }

    public void loadData(Response140.ChannelDto channel, int schemeId, boolean isRefresh, boolean isLoadMore) {
        this.channel = channel;
        this.schemeId = schemeId;
        if (!isLoadMore) {
            // A first load or a refresh clears the source's state; a load-more keeps it.
            dataSource.clearState();
        }
        // Once reported is true, a null report callback is passed, so later loads report nothing;
        // postValue lets the report come from any thread.
        dataSource.loadPage(channel, schemeId, isLoadMore, isRefresh, reported ? null : data -> {
            reported = true;
            reportData.postValue(data);
        });
    }

    public void loadMore() {
        // A plain next-page load: refresh is false and load-more is true.
        loadData(channel, schemeId, false, true);
    }

    /** Loads the module again ("change"): the callback gets its new rows. */
    public void reloadBookList(Response141.BookListViewDto data, StoreDataSource.StoreLoadCallback callback) {
        dataSource.reloadBookList(channel, schemeId, data, callback);
    }

    @Override
    public void onDataLoaded(List<StoreBean> data) {
    }

    @Override
    public void onPageLoaded(List<StoreBean> data, boolean isAppend, boolean isRefresh, Object page) {
        if (loadListener != null) {
            loadListener.onPrepareData(data);
            // onPrepareData is called before onDataLoaded with the same rows; page is passed on
            // only when it is a Response141, otherwise null.
            loadListener.onDataLoaded(data, isAppend, isRefresh, page instanceof Response141 ? (Response141) page : null);
        }
    }

    @Override
    public void onLoadError() {
        if (loadListener != null) {
            // Every load error reaches the listener as no more data.
            loadListener.onNoMoreData();
        }
    }

    @Override
    protected void onCleared() {
        if (dataSource != null) {
            dataSource.release();
        }
        super.onCleared();
    }
}
