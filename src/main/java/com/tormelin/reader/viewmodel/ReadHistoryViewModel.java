/*
 * Loads reading history page by page into an accumulating list, with a flag saying whether another
 * page may exist. It also sends two signed single-item requests, deleteHistory and syncHistory,
 * which answer through a caller callback. loadHistory requests the current pageIndex and
 * loadNextPage advances it first, so the first page comes from loadHistory and later ones from
 * loadNextPage.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.beandata.shelf.Response_8102;
import com.tormelin.commonlib.AppGlobal;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ShelfRepository;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryViewModel extends BaseViewModel {
    /**
     * Starts at 1 and is raised only by loadNextPage; loadHistory sends it unchanged. The sequence
     * loadHistory, loadNextPage, loadNextPage therefore sends pi=1, 2, 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private MutableLiveData<List<ReadingHistoryItem>> historyLiveData;
    /**
     * Created eagerly, so getHasMoreLiveData never returns null.
     */
    private MutableLiveData<Boolean> hasMoreLiveData = new MutableLiveData<>();

    public void deleteHistory(ReadingHistoryItem historyItem, BindCallback callback) {

        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", historyItem.bookId);
        builder.addParam("chapterid", historyItem.chapterId);
        String url = builder.buildUrl(RequestCodes.ADD_BOOK_SHELF);

        httpHelper.newRequest().responseType(Void.class).url(url).requestCode(RequestCodes.ADD_BOOK_SHELF).needSign(true).callback(new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                // Only status 10000 does anything: the callback runs first, then
                // ShelfRepository.refresh(). Other statuses give no toast and no callback.
                if (10000 == ndData.StatusCode) {
                    //可能为null，需要检查
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    ShelfRepository.refresh();
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                //可能为null，需要检查
                if (callback != null) {
                    callback.onError(AppGlobal.context.getString(R.string.data_exception));
                }
            }
        }).execute();
    }

    public void syncHistory(ReadingHistoryItem historyItem, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();

        // A null item sends Type=2 with no BookId; an item sends its BookId with Type=1.
        if (historyItem != null) {
            builder.addParam("BookId", historyItem.bookId);
        }
        builder.addParam("Type", historyItem == null ? 2 : 1);
        String url = builder.buildUrl(8103);

        httpHelper.newRequest().responseType(Void.class).url(url).requestCode(8103).needSign(true).callback(new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                // A non-10000 status calls neither callback method, so callers hear only of
                // success or transport errors.
                if (10000 == ndData.StatusCode) {
                    //可能为null，需要检查
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                //可能为null，需要检查
                if (callback != null) {
                    callback.onError(AppGlobal.context.getString(R.string.data_exception));
                }
            }
        }).execute();
    }

    public MutableLiveData<Boolean> getHasMoreLiveData() {
        return hasMoreLiveData;
    }

    public MutableLiveData<List<ReadingHistoryItem>> getHistoryLiveData() {
        if (historyLiveData == null) {
            historyLiveData = new MutableLiveData<>();
        }
        return historyLiveData;
    }

    public void loadNextPage() {
        pageIndex++;
        loadHistory();
    }


    public void loadHistory() {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("pi", pageIndex);
        builder.addParam("ps", pageSize);
        String url = builder.buildUrl(8102);

        httpHelper.newRequest().responseType(Response_8102.class).url(url).requestCode(8102).needSign(true).callback(new HttpCallback<BaseData<Response_8102>>() {
            @Override
            public void onPulled(BaseData<Response_8102> ndData) {
                if (ndData.StatusCode == 10000) {

                    // New items are appended to the list already held, which is changed in place
                    // and set again, so earlier pages stay visible.
                    List<ReadingHistoryItem> currentHistory = getHistoryLiveData().getValue();
                    if (currentHistory == null) {
                        currentHistory = new ArrayList<>();
                    }

                    // A null readingHistorys updates neither the list nor the has-more flag.
                    if (ndData.get().readingHistorys != null) {
                        currentHistory.addAll(ndData.get().readingHistorys);
                        // With pageSize 20, a page of 20 items sets has-more to true and a page of
                        // 13 sets it to false; an empty page adds nothing and sets false.
                        getHistoryLiveData().setValue(currentHistory);
                        // a full page means more may follow
                        getHasMoreLiveData().setValue(ndData.get().readingHistorys.size() == pageSize);
                    }

                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                // Errors only toast; the list and the has-more flag keep their values, and
                // pageIndex stays where loadNextPage left it.
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();
    }
}
