/*
 * Runs the search page: search history kept in preferences, hot-search tags, keyword suggestions
 * (tips) and paged book search, each published to its own LiveData. The history is stored as one
 * comma-joined string per app type; saveSearchHistory writes it and loadHistory reads it back.
 * search records the keyword and sends page pageIndex, loadNextPage raises the page and repeats
 * the last keyword, and clearResults starts over at page one. A shared loading flag is cleared
 * when tips are requested and set when a search starts, so a tips response that arrives after a
 * search has begun is dropped. The VIP flag and trackPosition set here are added to every request.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import request.RequestBuilder;
import request.RequestCodes;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.beandata.search.SearchBookList;
import com.tormelin.beandata.search.SearchData;
import com.tormelin.beandata.search.SearchModuleWrapper;
import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.beandata.search.SearchTipData;
import com.tormelin.beandata.search.SearchTipItem;
import app.config.AppConfig;
import com.tormelin.commonlib.analytics.TrackParamBuilder;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.PreferenceKeys;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.HighLightTextHelper;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.data.MultipartBody;
import com.tormelin.net.Md5Util;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.R;
import com.tormelin.reader.adapter.SearchTipAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchViewModel extends BaseViewModel {
    /**
     * Set by each search call; loadNextPage sends it again for the next page.
     */
    private String lastKeyword;

    private MutableLiveData<List<String>> historyLiveData;   // 历史
    private MutableLiveData<List<SearchTagData>> tagBooksLiveData;  // 热搜推荐
    private MutableLiveData<SearchBookList> topBooksLiveData;       // 置顶
    private MutableLiveData<SearchBookList> searchBooksLiveData;    // 书籍搜索
    private MutableLiveData<List<SearchTipAdapter.SearchTipItem2>> tipsLiveData;  //  tips

    /**
     * One-based page of the next search request. loadNextPage raises it, clearResults sets it back
     * to 1, and a failed request for a later page lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * True from the start of a search until the next loadTips call; tips callbacks check it and
     * publish nothing while it is set.
     */
    private AtomicBoolean loading = new AtomicBoolean();
    private boolean isVip = false;

    public MutableLiveData<List<String>> getHistoryLiveData() {
        if (historyLiveData == null) {
            historyLiveData = new MutableLiveData<>();
        }
        return historyLiveData;
    }

    /**
     * When above zero it is sent as "pos" with a per-request offset: tags add 800, search adds
     * 600, tips send it unchanged. With 5 the values are 805, 605 and 5.
     */
    private long trackPosition = 0;

    public void setTrackPosition(long trackPosition) {
        this.trackPosition = trackPosition;
    }

    public void setVipFlag(boolean _isVip) {
        isVip = _isVip;
    }

    public MutableLiveData<List<SearchTagData>> getTagBooksLiveData() {
        if (tagBooksLiveData == null) {
            tagBooksLiveData = new MutableLiveData<>();
        }
        return tagBooksLiveData;
    }

    public MutableLiveData<SearchBookList> getSearchBooksLiveData() {
        if (searchBooksLiveData == null) {
            searchBooksLiveData = new MutableLiveData<>();
        }
        return searchBooksLiveData;
    }

    public MutableLiveData<List<SearchTipAdapter.SearchTipItem2>> getTipsLiveData() {
        if (tipsLiveData == null) {
            tipsLiveData = new MutableLiveData<>();
        }
        return tipsLiveData;
    }

    public MutableLiveData<SearchBookList> getTopBooksLiveData() {
        if (topBooksLiveData == null) {
            topBooksLiveData = new MutableLiveData<>();
        }
        return topBooksLiveData;
    }

    /**
     * Moves the keyword to the end of the stored list, so the list runs from oldest to newest.
     * With "a,b,c" stored, saving "b" gives "a,c,b". Empty entries are dropped. Nothing is written
     * if the preferences are not initialized, and any failure while reading or writing is
     * swallowed.
     */
    public void saveSearchHistory(String keyWord) {
        // Line breaks become spaces, so one keyword cannot span lines in the stored string.
        keyWord = keyWord.replace("\n", " ").trim()
                .replace("\r", " ").trim();
        if (PreferenceHelper.isInitialized) {
            try {
                String searchStr = PreferenceHelper.getInstance().getString(FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType), "");
                // An empty stored string splits into one empty entry, which the loop below skips.
                List<String> strArray = new ArrayList<String>(Arrays.asList(searchStr.split(",")));
                // remove takes out only the first equal entry. Every save moves its keyword to the
                // end, so an entry should not be stored twice.
                if (strArray.contains(keyWord)) {
                    strArray.remove(keyWord);
                }
                StringBuffer stringBuffer = new StringBuffer();
                for (String entry : strArray) {
                    if (!TextUtils.isEmpty(entry)) {
                        stringBuffer.append(entry);
                        stringBuffer.append(",");
                    }
                }
                // The newest keyword goes last with no trailing comma. A keyword that contains a
                // comma comes back from loadHistory as separate entries.
                stringBuffer.append(keyWord);
                PreferenceHelper.getInstance().putString(FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType), stringBuffer.toString());
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Empties the book list inside the already published value without calling setValue, so
     * observers are not notified until the next page-one search posts a new list.
     */
    public void clearResults() {
        // 清空列表数据
        pageIndex = 1;
        SearchBookList searchBookList = getSearchBooksLiveData().getValue();
        if (searchBookList != null && searchBookList.bookList != null) {
            searchBookList.bookList.clear();
        }
    }

    /**
     * Only the stored string is emptied; historyLiveData keeps its old list until loadHistory runs
     * again.
     */
    public void clearHistory() {
        if (PreferenceHelper.isInitialized) {
            PreferenceHelper.getInstance().putString(FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType), "");
        }
    }

    /**
     * 合并位置信息
     * */
    public void mergeTrackPosition(String baseTrack, SearchBookData searchBook) {
        // Both arguments hold JSON objects. Keys from the list-level baseTrack are applied first,
        // and the book's own keys then override them. With base {"a":"1","b":"2"} and book
        // {"b":"9"}, the book ends up with {"a":"1","b":"9"}. A part that fails to parse adds
        // nothing, and an empty baseTrack leaves the book untouched.
        if (TextUtils.isEmpty(baseTrack)) return;

        HashMap<String, String> pairs = new HashMap<>();
        try {
            pairs.putAll(JSON.parseObject(baseTrack, HashMap.class));
        } catch (Exception ex) {
            // ignore
        }

        if (!TextUtils.isEmpty(searchBook.trackPosition)) {
            // 优先 具体位置信息
            try {
                pairs.putAll(JSON.parseObject(searchBook.trackPosition, HashMap.class));
            } catch (Exception ex) {
            }
        }

        // The book's value is replaced only when at least one key was gathered.
        if (!pairs.isEmpty()) {
            try {
                searchBook.trackPosition = JSON.toJSONString(pairs);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * For the book_store app type, history held in AppSettings is first copied into preferences
     * and then cleared there, so the copy happens only once. The stored string is then split, and
     * the non-empty entries are published oldest first.
     */
    public void  loadHistory() {
        if (CommonConfig.appType == ResourceUtil.getInteger(R.integer.book_store).intValue()) {
            String history = AppSettings.getInstance().getHistory();
            if (!TextUtils.isEmpty(history)) {
                if (PreferenceHelper.isInitialized) {
                    PreferenceHelper.getInstance().putString(FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType), history);
                }
                AppSettings.getInstance().clearHistory();
            }
        }

        String searchHistory = "";
        if (PreferenceHelper.isInitialized) {
            searchHistory = PreferenceHelper.getInstance().getString(
                    FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType), "");
        }

        String[] histories = searchHistory.split(",");
        List<String> lableList = new ArrayList<>();
        for (String lable : histories) {
            if (!TextUtils.isEmpty(lable)) {
                lableList.add(lable);
            }
        }

        // setValue must be called on the main thread.
        getHistoryLiveData().setValue(lableList);
    }

    /**
     * Requests the hot-search tag list. Unless AppConfig.skipCache is set, the response is cached
     * in a file named from the URL hash. On success the tagBookList of the first response object
     * is published; any other status shows the server's description.
     */
    public void loadTags() {
        String url;

        RequestBuilder requestBuilder = new RequestBuilder();
        if (isVip) {
            requestBuilder.addParam("IsVipArea", 1);
        }

        if (trackPosition > 0) {
            requestBuilder.addParam("pos", trackPosition + 800);
        }

        url = requestBuilder.buildUrl(RequestCodes.SEARCH);

        final String cacheFile;
        if (AppConfig.skipCache) {
            cacheFile = null;
        } else {
            // The MD5 of the full URL names the cache file, so the VIP and pos parameters each get
            // their own file.
            cacheFile = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url)));
        }

        httpHelper.newRequest().dataClass(SearchModuleWrapper.class)
                .url(url)
                .requestCode(RequestCodes.SEARCH)
                .cacheFile(cacheFile)
                .useCache(true)
                .progressListener(new ProgressListener() {
                    @Override
                    public void onContentLength(long contentLength) {
                    }

                    @Override
                    public void onProgress(long bytesRead) {
                        // Every progress callback reports the bytes read so far, tagged with the
                        // SEARCH request code.
                        AnalyticsReporter.reportPlayDurationWithMap(30000021L, 8, bytesRead, TrackParamBuilder.create().requestCode(RequestCodes.SEARCH).build());
                    }
                })
                .callback(new HttpCallback<BaseData<SearchModuleWrapper>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<SearchModuleWrapper> ndData) {
                        if (ndData == null) return;

                        // Status 10000 is the success branch. An absent module or tag list
                        // publishes nothing.
                        if (ndData.StatusCode == 10000) {
                            SearchModuleWrapper sm = ndData.ResponseObject.get(0);
                            if (sm != null && sm.module != null) {
                                List<SearchTagData> dataList = sm.module.tagBookList;
                                if (dataList != null) {
                                    getTagBooksLiveData().setValue(dataList);
                                }
                            }
                        } else {
                            ToastUtil.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {
                        ToastUtil.show(AppConfig.context.getString(R.string.NetWorkError));
                    }
                })
                .execute();
    }

    /**
     * Sends no callback, so a failed status on a later page only lowers pageIndex again.
     */
    public void loadNextPage() {
        pageIndex++;
        search(lastKeyword, null);
    }

    /**
     * Clears loading so that this tips response may be published. The keyword goes as a request
     * parameter, and each returned name is highlighted against it before the list is published.
     */
    public void loadTips(final String keyword) {
        loading.set(false);

        String url;
        RequestBuilder requestBuilder = new RequestBuilder();
        if (isVip) {
            requestBuilder.addParam("IsVipArea", 1);
        }

        if (trackPosition > 0) {
            requestBuilder.addParam("pos", trackPosition);
        }

        url = requestBuilder.buildUrl(RequestCodes.SEARCH_TIPS);

        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);

        httpHelper.newRequest().dataClass(SearchTipData.class)
                .url(url)
                .params(params)
                .requestCode(RequestCodes.SEARCH_TIPS)
                .callback(new HttpCallback<BaseData<SearchTipData>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<SearchTipData> ndData) {
                        // A search started after this request has set loading, so suggestions must
                        // not reappear over its results.
                        if (loading.get()) return;
                        if (ndData == null) return;

                        if (ndData.StatusCode == 10000) {
                            SearchTipData tipData = ndData.ResponseObject.get(0);
                            if (tipData.searchData == null) return;
                            ArrayList<SearchTipAdapter.SearchTipItem2> list = new ArrayList<>();

                            // Each tip is copied into an adapter item that also carries its
                            // highlighted name.
                            for (SearchTipItem item : tipData.searchData) {
                                SearchTipAdapter.SearchTipItem2 new_item = new SearchTipAdapter.SearchTipItem2();
                                new_item.highlightName = HighLightTextHelper.highlight(item.name, keyword);
                                new_item.name = item.name;
                                new_item.icon = item.icon;
                                new_item.trackPosition = item.trackPosition;

                                list.add(new_item);
                            }

                            getTipsLiveData().setValue(list);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable throwable) {
                        ToastUtil.show(ResourceUtil.getString(R.string.NetWorkError));
                    }
                })
                .executeWithParams();
    }

    /**
     * Requests page pageIndex for the keyword, which is sent URL-encoded as a multipart body part.
     * requestPage captures the page at send time, so the callbacks act on the page this request
     * asked for even if pageIndex has changed meanwhile.
     */
    public void search(String keyWord, BindCallback callback) {
        loading.set(true);
        lastKeyword = keyWord;
        final int requestPage = pageIndex;

        RequestBuilder requestBuilder = new RequestBuilder(ApplicationReader.appContext);
        requestBuilder.addParam("pageIndex", pageIndex);
        requestBuilder.addParam("pageSize", pageSize);
        if (isVip) {
            requestBuilder.addParam("IsVipArea", 1);
        }

        if (trackPosition > 0) {
            requestBuilder.addParam("pos", trackPosition + 600);
        }

        String url = requestBuilder.buildUrl(RequestCodes.SEARCH);

        byte[] paramData = null;
        try {
            // The single-argument URLEncoder.encode uses the platform's default charset. If
            // encoding fails, the exception is logged and the request is still sent with a null
            // body.
            MultipartBody.MultipartPart part = new MultipartBody.MultipartPart("keyword", URLEncoder.encode(keyWord));
            paramData = MultipartBody.encode(part);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        httpHelper.newRequest().dataClass(SearchModuleWrapper.class)
                .url(url)
                .body(paramData)
                .progressListener(new ProgressListener() {
                    @Override
                    public void onContentLength(long contentLength) {
                    }

                    @Override
                    public void onProgress(long bytesRead) {
                        if (!isStatReported) {
                            isStatReported = true;
                        }

                        AnalyticsReporter.reportPlayDurationWithMap(30000022L, 8, bytesRead, TrackParamBuilder.create().requestCode(RequestCodes.SEARCH).build());
                    }
                })
                .callback(new HttpCallback<BaseData<SearchModuleWrapper>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<SearchModuleWrapper> ndData) {
                        // Highlighting and merging are done before anything is published.
                        if (ndData.StatusCode == 10000) {
                            // Highlighting and track merging run on NetExecutor's thread, so results
                            // below are published with postValue or from the main thread.
                            NetExecutor.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    SearchData sp = ndData.get().module;
                                    if (sp != null) {
                                        if (sp.searchBookList != null && sp.searchBookList.bookList != null) {
                                            for (SearchBookData book : sp.searchBookList.bookList) {
                                                // Highlights against the keyword this request
                                                // was sent with.
                                                book._name = HighLightTextHelper.highlight(book.name, keyWord);
                                                book.keyWord = keyWord;
                                                // 合并位置信息
                                                mergeTrackPosition(sp.searchBookList.trackPosition, book);
                                            }
                                        }


                                        if (sp.topBookList != null && sp.topBookList.bookList != null) {
                                            for (SearchBookData book : sp.topBookList.bookList) {
                                                book._name = HighLightTextHelper.highlight(book.name, keyWord);
                                                book.keyWord = keyWord;
                                                // 合并位置信息
                                                mergeTrackPosition(sp.topBookList.trackPosition, book);
                                            }
                                        }
                                    }

                                    SearchModuleWrapper sm = ndData.ResponseObject.get(0);
                                    if (sm == null || sm.module == null) return;

                                    // Only page one replaces the top-book list.
                                    if (requestPage == 1) {
                                        // 置顶数据
                                        getTopBooksLiveData().postValue(sm.module.topBookList);
                                    }

                                    SearchBookList searchBookList = sm.module.searchBookList;
                                    if (requestPage == 1) {
                                        // 搜索结果
                                        if (searchBookList != null) {
                                            // An empty first page sets hasMore to false, for
                                            // example when the server returns zero books.
                                            searchBookList.hasMore = (searchBookList.bookList != null && searchBookList.bookList.size() > 0);
                                            getSearchBooksLiveData().postValue(searchBookList);
                                        }
                                    } else {
                                        // Later pages append, on the main thread, to the already
                                        // published list object and publish it again. With no
                                        // earlier value, a new list is started.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Later pages append to the list object that is
                                                // already published and set it again. LiveData
                                                // notifies observers even when the same instance is
                                                // set.
                                                SearchBookList prev = getSearchBooksLiveData().getValue();
                                                if (prev == null) {
                                                    prev = new SearchBookList();
                                                }

                                                if (prev.bookList == null) {
                                                    prev.bookList = new ArrayList<>();
                                                }

                                                // hasMore follows this page alone: a later page with
                                                // no books ends the paging.
                                                prev.hasMore = (searchBookList != null && searchBookList.bookList != null && searchBookList.bookList.size() > 0);

                                                if (searchBookList != null && searchBookList.bookList != null) {
                                                    prev.bookList.addAll(searchBookList.bookList);
                                                }
                                                getSearchBooksLiveData().setValue(prev);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Rolls back only when no newer page request or reset has changed
                            // pageIndex. If page 3 fails while pageIndex is still 3, it returns to
                            // 2, so the next loadNextPage asks for page 3 again. Page one is never
                            // rolled back.
                            if (requestPage > 1 && pageIndex == requestPage) {
                                pageIndex--;
                            }
                            if (callback != null) {
                                callback.onError(ndData.Description);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {
                        // Network failures show a toast and pass the same message to the callback;
                        // the page rollback matches the failed-status branch.
                        ToastUtil.show(ResourceUtil.getString(R.string.NetWorkError));
                        if (requestPage > 1 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                        if (callback != null) {
                            callback.onError(AppConfig.context.getString(R.string.NetWorkError));
                        }
                    }
                })
                .executeWithBody();
    }

    private boolean isStatReported = false;
}
