package com.tormelin.reader.bookstore;

import androidx.annotation.Nullable;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.bookstore.Response141;
import com.tormelin.beandata.readend.Response145;
import com.tormelin.beandata.readend.Response147;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.readEnd.ReportCallback;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import request.RequestBuilder;

/**
 * Loads the rows of a store page. This one loads a channel page (141): one row per module of
 * books, paged with the answer's skip; subclasses load other lists (read end: 147, kept in
 * pageData). Results go to loadListener.
 */
public class StoreDataSource {
    protected final HttpHelper httpClient = new HttpHelper();
    public PageLoadListener loadListener;
    /** The read-end books loaded so far. */
    public Response147 pageData = new Response147();
    private Response141 lastPage;
    private final List<Response141.BookListViewDto> modules = new ArrayList<>();

    public StoreBean createTopItem() {
        return new StoreBean(StoreBean.TYPE_TOP);
    }

    public StoreBean createBottomItem() {
        return new StoreBean(StoreBean.TYPE_BOTTOM);
    }

    /** Forgets what was loaded, before a fresh first page. */
    public void clearState() {
        lastPage = null;
        modules.clear();
    }

    public void loadPage(final Response140.ChannelDto channel, int schemeId, final boolean isAppend, final boolean isRefresh, final ReportCallback callback) {
        if (isAppend && lastPage == null) {
            // The first page is still on its way: the next one follows from its skip.
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        if (channel != null) {
            builder.addParam("channelId", channel.channelId);
            builder.addExtData(channel.extData);
        }
        builder.addParam("schemeId", schemeId);
        if (isAppend && lastPage != null) {
            builder.addParam("skip", lastPage.skip);
        }
        final long start = System.currentTimeMillis();
        httpClient.newRequest().setResponseClass(Response141.class).setUrl(builder.buildUrl(141)).requestCode(141)
                .setCallback(new HttpCallback<BaseData<Response141>>() {
                    @Override
                    public void onPulled(BaseData<Response141> ndData) {
                        Response141 page = ndData == null ? null : ndData.get();
                        if (ndData == null || ndData.StatusCode != 10000 || page == null) {
                            onError(ndData == null ? -1 : ndData.StatusCode, null);
                            return;
                        }
                        if (!isAppend) {
                            modules.clear();
                        }
                        if (page.bookListViews != null) {
                            modules.addAll(page.bookListViews);
                        }
                        lastPage = page;
                        if (callback != null && channel != null) {
                            HashMap<String, Object> ext = new HashMap<>();
                            ext.put("channelid", channel.channelId);
                            callback.report(new ReportCDData(0, 7, System.currentTimeMillis() - start, ext));
                        }
                        List<StoreBean> beans = buildRows();
                        final PageLoadListener listener = loadListener;
                        if (listener != null) {
                            listener.onDataLoaded(beans);
                            listener.onPageLoaded(beans, isAppend, isRefresh, page);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        if (loadListener != null) {
                            loadListener.onLoadError();
                        }
                    }
                }).request();
    }

    private List<StoreBean> buildRows() {
        List<StoreBean> rows = new ArrayList<>();
        rows.add(createTopItem());
        for (int i = 0; i < modules.size(); i++) {
            StoreBean bean = new StoreBean(StoreBean.TYPE_BOOK_LIST, modules.get(i));
            bean.position = i;
            rows.add(bean);
        }
        rows.add(createBottomItem());
        return rows;
    }

    /**
     * Loads the first page again and gives back the rows of the module at data's place (none for a
     * module past the first page). The modules loaded so far and the next page's skip stay, with
     * the fresh module in data's place.
     */
    public void reloadBookList(Response140.ChannelDto channel, int schemeId, Response141.BookListViewDto data, final StoreDataSource.StoreLoadCallback callback) {
        final int index = modules.indexOf(data);
        final List<Response141.BookListViewDto> loaded = new ArrayList<>(modules);
        final Response141 loadedPage = lastPage;
        final PageLoadListener listener = loadListener;
        loadListener = new PageLoadListener() {
            @Override
            public void onDataLoaded(List<StoreBean> data) {
                loadListener = listener;
                List<StoreBean> rows = new ArrayList<>();
                if (index >= 0 && index < modules.size()) {
                    loaded.set(index, modules.get(index));
                    rows.add(new StoreBean(StoreBean.TYPE_BOOK_LIST, modules.get(index)));
                }
                modules.clear();
                modules.addAll(loaded);
                lastPage = loadedPage;
                callback.onLoaded(rows);
            }

            @Override
            public void onPageLoaded(List<StoreBean> data, boolean isAppend, boolean isRefresh, Object page) {
            }

            @Override
            public void onLoadError() {
                loadListener = listener;
            }
        };
        loadPage(channel, schemeId, false, true, null);
    }

    /** The countdown shown over a read-end book, or null. */
    public Response145.HeaderInfo getHeaderInfo(Response145.EndChapterBookInfoDto book) {
        return book == null ? null : book.headerInfo;
    }

    /** Adds the rows of one read-end book (at pos in the list; preEnd is the previous book's). */
    public void addBooks(List<StoreBean> out, int pos, Response145.EndChapterBookInfoDto book, int preEnd) {
        StoreBean bean = new StoreBean(StoreBean.TYPE_BOOK);
        bean.bookData = book;
        bean.position = pos;
        out.add(bean);
    }

    /** Adds a read-end answer to pageData. */
    public void applyResponse(Response147 response) {
        if (response == null) {
            return;
        }
        if (response.bookList != null) {
            pageData.bookList.addAll(response.bookList);
        }
        pageData.skip = response.skip;
        pageData.skipBooks = response.skipBooks;
    }

    public void release() {
        httpClient.cancelAll();
        loadListener = null;
    }

    /** The rows of one load, as the data source made them. */
    public interface PageLoadListener {
        void onDataLoaded(List<StoreBean> data);

        void onPageLoaded(List<StoreBean> data, boolean isAppend, boolean isRefresh, Object page);

        void onLoadError();
    }

    /** What a page does with the loaded rows. */
    public interface StoreLoadListener {
        /** Lets the page add its own rows (at the top) before they are shown. */
        void onPrepareData(List<StoreBean> data);

        void onDataLoaded(List<StoreBean> data, boolean isLoadMore, boolean isRefresh, Response141 response141);

        void onNoMoreData();
    }

    public interface StoreLoadCallback {
        void onLoaded(List<StoreBean> storeBean);
    }
}
