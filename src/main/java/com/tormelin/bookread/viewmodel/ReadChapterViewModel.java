/*
 * Loads chapter files and handles chapter purchases for one book in the reader. Chapter lists
 * arrive one page at a time into a BookChapterCache held in LiveData. openChapterInternal and
 * tryLoadChapter look a chapter up there and use a non-empty local file if one exists. Otherwise
 * they download the chapter when it is free or owned, buy it through downloadChapterCore, or fall
 * back to a preview. Results reach the UI through the ChapterChangeNotifier callbacks and several
 * LiveData fields that are created on first use. Owned chapter ids live in a ChapterBuyState
 * obtained from ChapterStateHolder, which fetchBuyChapters and markChapterUnlocked write and
 * isChapterBought reads.
 */
package com.tormelin.bookread.viewmodel;

import bookchapter.BookChapterCache;
import bookchapter.ChapterData;

import request.RequestBuilder;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.lib.util.UrlCodec;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.chapter.ChapterBuyHelper;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.FileDownloadTask;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.download.DownloadManager;
import com.tormelin.commonlib.AppContext;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ShelfRepository;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.FileUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.BuyFullBookResponse;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.content.viewmodel.ChapterStateHolder;
import com.tormelin.content.viewmodel.ChapterViewModel;
import com.tormelin.extend.HttpHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.net.Md5Util;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * bookId must be set before any request is made. changeNotifier may be null, and then path and
 * chapter notifications from the notify helpers are dropped.
 */
public class ReadChapterViewModel extends BaseViewModel {
    /**
     * Receives onPathReady and onChapterReady. The notify helpers skip it when it is null, and
     * setChangeNotifier can replace it at any time.
     */
    private ChapterChangeNotifier changeNotifier;
    private String bookId;
    /**
     * Optional. When set, each chapter page that loads is also forwarded to its chapter info
     * LiveData.
     */
    private ChapterViewModel chapterListModel;
    /**
     * These LiveData fields start null and are only created by their getters, so code must read
     * them through the getters rather than the fields.
     */
    private MutableLiveData<ChapterData> currentChapter;
    private MutableLiveData<OnlineHanderObject> onlineObject;
    private MutableLiveData<ArrayList<MulityWMLInfo>> wmlInfos;
    private MutableLiveData<FullBookData> fullBookData;
    private MutableLiveData<BookChapterCache> chapters;
    private MutableLiveData<ChapterBuyTipData> buyTip;
    private MutableLiveData<BookBasicInfo> bookInfo;
    private MutableLiveData<MultiBuyCheckResponse.CheckMsg> checkMsg;
    private MutableLiveData<Void> completeEvent;

    public ReadChapterViewModel(String bookId, ChapterChangeNotifier changeNotifier) {
        super();
        this.bookId = bookId;
        this.changeNotifier = changeNotifier;
    }


    /**
     * Retry budget reloadChapter passes to tryLoadChapter: the number of chapter-page fetches
     * allowed for an index that is not in the cache.
     */
    private int defaultReloadTime = 3;
    /**
     * Chapter-list page size. Index 150 gives page index 0 and page start 0, so any index below
     * 99999 falls on the first page and one request normally covers the whole book.
     */
    private int pageSize = 99999;
    /** The buy state last posted here, used while the shared event does not hold it yet. */
    private ChapterBuyState postedBuyState;

    /**
     * Receives null when a paid download is cancelled with no file, which tells observers that the
     * open attempt has ended.
     */
    public MutableLiveData<Void> getCompleteEvent() {
        if (completeEvent == null) {
            completeEvent = new MutableLiveData<>();
        }
        return completeEvent;
    }

    // region 阅读相关

    public void openChapter(int chapterIndex, OnlineHanderObject target, ChapterJumpCallback iJumpChapter) {
        // Opens without forcing a pull. openChapterInternal passes forcePull only to its own
        // rerun.
        openChapterInternal(chapterIndex, target, false, iJumpChapter);
    }

    /**
     * Finds a file path for one chapter and reports it through notifyPathReady. It tries a cached
     * zip, then the nd file. Failing those, a free chapter is downloaded, a locked unowned chapter
     * gets a preview, and an owned or zero-coin chapter is bought and downloaded. Any other
     * chapter gets the full-book offer or a preview. If the page is not cached but the index is
     * below size(), the page is loaded and the method reruns. An out-of-range index sends null.
     */
    public void openChapterInternal(final int chapterIndex, final OnlineHanderObject target, final boolean forcePull, ChapterJumpCallback jump) {
        // hasChapter performs the same lookup as the lines below, so chapterCheck matches whether
        // readChapter was found.
        boolean chapterCheck = hasChapter(chapterIndex);
        BookChapterCache bookCache = getChapters().getValue();
        ChapterData readChapter = null;
        if (bookCache != null) {
            readChapter = bookCache.getChapterAt(chapterIndex);
        }
        if (readChapter != null) {
            // The zip path is tried first. An empty result moves on to the nd path of the same
            // chapter.
            String filepath = ChapterDownloader.findCachedFile(readChapter.getZipPath(bookCache.bookId));
            if (TextUtils.isEmpty(filepath)) {
                filepath = ChapterDownloader.findCachedFile(readChapter.getNdPath(bookCache.bookId));
            }
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                // An empty file is never served. It is deleted so the download branches below
                // write a fresh copy to the same place.
                if (!FileUtils.isEmptyFile(file)) {
                    target.setPath(filepath);
                    notifyPathReady(target);
                    return;
                }
                file.delete();
            }
            if (chapterCheck) {
                if (readChapter.info.isFree()) {
                    // Free chapters skip the purchase request and download straight to the nd
                    // path. On failure a no-network toast is shown and the jump callback
                    // completes, so the caller stops waiting.
                    DownloadManager.downloadChapter(bookCache.downloadUrlOf(readChapter), readChapter.getNdPath(bookCache.bookId), readChapter.info.name, chapterIndex, true,false,new ChapterFileTask.ChapterLoadCallback() {
                        @Override
                        public void onSuccess(String filePath, String chapterName, int chapterId) {
                            target.setPath(filePath);
                            notifyPathReady(target);
                        }

                        @Override
                        public void onError(String url1, String url2, int chapterIndex) {
                            super.onError(url1, url2, chapterIndex);
                            ToastUtil.showToast(AppContext.context.getString(R.string.no_net_toast));
                            if (jump != null) {
                                jump.complete();
                            }
                        }
                    }, bookId, readChapter.info.id);
                } else {
                    // A lock-type chapter that is not in the bought set only gets its preview,
                    // even when the whole book is marked as bought.
                    if (readChapter.info.isLockType() && !isChapterBought(readChapter.info.id)) {
                        final ChapterData finalReadChapter = readChapter;
                        loadLockedChapter(target, jump, finalReadChapter);
                    } else {
                        // The full chapter is fetched when any one of these holds: its coin price
                        // is "0", the book is marked bought (isBookNotBought is false), or its id
                        // is already in the bought set.
                        if ("0".equals(readChapter.info.coin) || !ChapterDownloader.isBookNotBought(bookId) || isChapterBought(readChapter.info.id)) {
                            ChapterData chapter = readChapter;
                            downloadChapter(bookCache.downloadUrlOf(chapter), chapter.info.name,
                                    chapter.getNdPath(bookCache.bookId), chapterIndex, new ChapterFileTask.ChapterLoadCallback() {
                                @Override
                                public void onSuccess(String filePath, String chapterName, int chapterId) {
                                    // Recording the unlock first means later isChapterBought
                                    // checks take the owned branch for this chapter.
                                    markChapterUnlocked(chapter.info.id);
                                    target.setPath(filePath);
                                    // The target takes the loaded chapter's index so the reader
                                    // shows the chapter whose file was actually delivered.
                                    target.chapterIndex = chapter.index;
                                    notifyPathReady(target);
                                }

                                @Override
                                public void onError(String url1, String url2, int chapterIndex) {
                                    super.onError(url1, url2, chapterIndex);
                                    if (jump != null) {
                                        jump.complete();
                                    }
                                }

                                @Override
                                public void onCancel(String filePath) {
                                    // An empty path on cancel means there is no file, so
                                    // completion observers are told to stop. A non-empty path is
                                    // opened like a success.
                                    if (TextUtils.isEmpty(filePath)) {
                                        getCompleteEvent().setValue(null);
                                    } else {
                                        target.setPath(filePath);
                                        target.chapterIndex = chapter.index;
                                        notifyPathReady(target);
                                    }
                                }
                            });
                        } else {
                            // The chapter is neither owned nor free of cost. When book info is
                            // loaded and the cache says the whole book can be bought, a
                            // FullBookData offer is posted for the UI. Otherwise the preview is
                            // shown.
                            BookChapterCache bookChapterCache = getChapters().getValue();
                            BookBasicInfo book = getBookInfo().getValue();
                            if(bookChapterCache!=null&&book!=null&&bookChapterCache.isFullBookBuyable()){
                                FullBookData fullBookData = new FullBookData();
                                fullBookData.author=book.authorName;
                                fullBookData.BookId=bookId;
                                fullBookData.bookName=book.bookName;
                                fullBookData.chapterIndex=chapterIndex;
                                // needCoin comes from the chapter cache and is stored as text for
                                // display.
                                fullBookData.needCoin=String.valueOf(bookChapterCache.needCoin);
                                fullBookData.cover=book.imgUrl;
                                fullBookData.readChapter=readChapter;
                                fullBookData.object=target;
                                // Opening stops here until the UI acts on the offer. The target
                                // and chapter ride along in the offer so the open can resume after
                                // a purchase.
                                getFullBookData().setValue(fullBookData);
                            }else {
                                loadLockedChapter(target, jump, readChapter);
                            }
                        }
                    }
                }
            }
        } else if (chapterIndex >= 0 && bookCache != null && bookCache.size() > chapterIndex) {
            // The index lies within the book but its page is not cached yet. After the page loads,
            // the whole method reruns with the same arguments and finds the chapter.
            loadChapterPage(chapterIndex, new ChapterLoadCallback() {
                @Override
                public void onSuccess() {
                    openChapterInternal(chapterIndex, target, forcePull, jump);
                }
            });
        } else {
            // Null tells the notifier that no path could be produced for this index.
            notifyPathReady(null);
        }
    }

    /**
     * Requests basic book info with resType 5 for this bookId. The response is cached in a temp
     * file named by the MD5 of the URL, so repeated calls share one cache path. Only a non-null
     * body updates getBookInfo, which getBookName then reads.
     */
    public void fetchBookInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("resType", 5);
        map.put("resId", bookId);
        Integer protocol = 40004;
        String url = encodeParams(map, protocol);
        String saveFile = StorageUtil.getStoragePath(String.format("/temp/%1$s.dat", Md5Util.hash(url)));
        if (!TextUtils.isEmpty(url)) {
            httpHelper.newRequest().setResponseClass(BookBasicInfo.class).setRequestCode(protocol).setCachePath(saveFile).setUrl(url).setCallback(new HttpCallback<BaseData<BookBasicInfo>>() {
                @Override
                public void onPulled(@Nullable BaseData<BookBasicInfo> ndData) {
                    if (ndData == null) {
                        return;
                    }
                    BookBasicInfo data = ndData.get();
                    if (data != null) {
                        // setValue, unlike postValue, must be called on the main thread, so this
                        // depends on the callback being delivered there.
                        getBookInfo().setValue(data);
                    }
                }

                @Override
                public void onError(int errorCode, @Nullable Throwable ex) {

                }
            }).execute();
        }
    }

    /**
     * Ad-unlockable chapters from the last buy-chapter fetch, posted at the same time as the
     * shared buy state.
     */
    public MutableLiveData<ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd>> adChapters = new MutableLiveData<>();

    /**
     * Always goes to the network. The response replaces, rather than merges into, both the bought
     * id set and the ad list in the shared ChapterBuyState.
     */
    public void fetchBuyChapters() {
        RequestBuilder builder = new RequestBuilder();
        builder.put("BookId", bookId);
        String url = builder.buildWithTag(20005);
        String saveFile = StorageUtil.getStoragePath(String.format("/temp/%1$s.dat", Md5Util.hash(url)));
        httpHelper.newRequest().setResponseClass(GetBuyChaptersInfoResponse.class)
                .setUrl(url)
                .setRequestCode(20005)
                .setCachePath(saveFile)
                .setForceNetwork(true)
                .setCallback(new HttpCallback<BaseData<GetBuyChaptersInfoResponse>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<GetBuyChaptersInfoResponse> ndData) {
                        if (ndData == null || !ndData.isSuccess()) {
                            return;
                        }
                        GetBuyChaptersInfoResponse getBuyChapterInfo = ndData.get();
                        if (getBuyChapterInfo == null) {
                            return;
                        }
                        List<String> chapters = new ArrayList<>();
                        // Ids arrive as longs and are stored as strings, because isChapterBought
                        // compares against string ids.
                        for (long chapterId : getBuyChapterInfo.items) {
                            chapters.add(String.valueOf(chapterId));
                        }
                        // An existing state object is reused, so its createdAt is kept. Only a
                        // missing state gets a new object with a new timestamp.
                        ChapterBuyState state = getBuyState().getValue();
                        if (state == null) {
                            state = new ChapterBuyState();
                        }
                        state.boughtChapterIds.clear();
                        state.boughtChapterIds.addAll(chapters);
                        state.adChapterList.clear();
                        state.adChapterList.addAll(getBuyChapterInfo.adItems);
                        // postValue delivers the state asynchronously, so getValue may still
                        // return the earlier value right after this call.
                        getBuyState().postValue(state);
                        adChapters.postValue(getBuyChapterInfo.adItems);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {

                    }
                }).execute();
    }

    /**
     * Loads the page that holds the index with no follow-up callback.
     */
    public void loadChapters(int chapterIndex) {
        loadChapterPage(chapterIndex, null);
    }

    public void loadChapterPage(int chapterIndex, ChapterLoadCallback iLoadCallBack) {
        fetchChapterPage(chapterIndex, iLoadCallBack, false);
    }

    /**
     * Downloads one page of the chapter list and rebuilds the cached chapter list from it.
     * forcePull is not read here, and false is always passed on to the downloader.
     */
    public void fetchChapterPage(int chapterIndex, ChapterLoadCallback callback, boolean forcePull) {
        // The division truncates toward zero. Index 150 gives pageIndex 0 and pageStart 0, and the
        // request asks for page 1 because it counts pages from 1.
        int pageIndex = chapterIndex / pageSize;
        final int pageStart = pageIndex * pageSize;
        ChapterDownloader.downloadChapter(bookId, pageIndex + 1, pageSize, new ChapterDownloader.ChapterLoadedListener() {
            @Override
            public void onChapterLoaded(String bookid, ContentResponse ndData) {
                // Responses for another book, such as after setBookId, are ignored. The id match
                // ignores case.
                if (TextUtils.isEmpty(bookid) || !bookid.equalsIgnoreCase(bookId)) {
                    return;
                }
                // chapterId here is a running index, not a server id: the n-th chapter of the page
                // gets pageStart + n. With pageStart 0, the third chapter gets index 2.
                int chapterId = pageStart;
                BookChapterCache bookData = getChapters().getValue();
                if (bookData == null) {
                    // An existing cache object is updated in place. A new one is made only on the
                    // first load.
                    bookData = new BookChapterCache(bookId);
                }
                bookData.setContent(ndData);
                bookData.setBookId(bookId);
                List<ChapterData> list = new ArrayList<>();
                for (ContentResponse.PandaChapterInfoForBinary info : ndData.pandanotes) {
                    ChapterData rfc = new ChapterData(info, chapterId);
                    rfc.detail=ndData.getByChapterId(info.id);
                    list.add(rfc);
                    ++chapterId;
                }
                // setChapters receives only this page's chapters. With pageSize 99999 that is
                // normally every chapter.
                bookData.setChapters(list);
                // Uses setValue, so observers and getChapters().getValue() see the new list at
                // once. The listener must run on the main thread.
                getChapters().setValue(bookData);
                if (chapterListModel != null && chapterListModel.getChapterInfos() != null) {
                    // The raw chapter infos go to the list model only when one is set and its
                    // LiveData exists.
                    chapterListModel.getChapterInfos().postValue(ndData.pandanotes);
                }
                // The callback runs after the cache is updated, so reruns through
                // openChapterInternal or tryLoadChapter can find the chapter.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, false);

    }

    /**
     * A null argument is passed through and means that no path was found.
     */
    public void notifyPathReady(OnlineHanderObject onlineHanderObject) {
        if (changeNotifier != null) {
            changeNotifier.onPathReady(onlineHanderObject);
        }
    }

    public void notifyChapterReady(ChapterData chapterData) {
        if (changeNotifier != null) {
            changeNotifier.onChapterReady(chapterData);
        }
    }

    /**
     * Progress of the latest prefetch task, posted as a Float from the download thread.
     */
    public MutableLiveData<Object> progressLive = new MutableLiveData<>();

    /**
     * Prefetches the five chapters after the index. collectPrefetchList starts paid downloads
     * itself and returns entries only for free chapters. A FileDownloadTask fetches those on the
     * network executor.
     */
    public void prefetchChapters(int index) {
        List entries = collectPrefetchList(index);

        FileDownloadTask task = new FileDownloadTask();
        // The listener holds the view model weakly and checks cleared, so a task that outlives the
        // screen neither keeps it alive nor posts into it.
        WeakReference model = new WeakReference(this);
        task.setProgressListener(new FileDownloadTask.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                ReadChapterViewModel viewModel = (ReadChapterViewModel) model.get();
                if (viewModel == null || viewModel.cleared) {
                    return;
                }
                viewModel.progressLive.postValue(progress);
            }
        });
        task.addEntries(entries);
        task.executeOnExecutor(NetExecutor.getExecutor());
    }

    /**
     * Uses defaultReloadTime, 3, as the budget of page fetches.
     */
    public void reloadChapter(final int chapterIndex) {
        reloadChapterWithTimes(chapterIndex, defaultReloadTime);
    }

    public void reloadChapterWithTimes(final int chapterIndex, final int reloadMaxTime) {
        reloadChapterWithNotify(chapterIndex, reloadMaxTime, null);
    }

    /**
     * Reads the book's bought mark once here. tryLoadChapter carries that value through all its
     * retries.
     */
    public void reloadChapterWithNotify(final int chapterIndex, final int reloadMaxTime, final ChapterChangeNotifier notify) {
        boolean notBought = ChapterDownloader.isBookNotBought(bookId);
        tryLoadChapter(chapterIndex, reloadMaxTime, notBought, notify);
    }

    /**
     * Works like openChapterInternal but reports a ChapterData with localPath through
     * onChapterReady. It uses notify when one is given and the view model's notifier otherwise.
     * Each try without a cached chapter makes one page fetch, and the call stops silently once
     * reloadMaxTime reaches 0. A budget of 3 allows three fetches.
     */
    public void tryLoadChapter(final int chapterIndex, final int reloadMaxTime, boolean bookNotBought, final ChapterChangeNotifier notify) {
        boolean chapterCheck = hasChapter(chapterIndex);
        LogUtils.debug(this, "tryLoadChapter==========================" + chapterIndex + ",reloadMaxTime:" + reloadMaxTime + "==============chapterCheck=" + chapterCheck);
        if (!chapterCheck) {
            // The budget is used up, so nothing is reported. A retry only follows a page load that
            // reached the callback.
            if (reloadMaxTime <= 0) {
                return;
            }
            loadChapterPage(chapterIndex, new ChapterLoadCallback() {
                @Override
                public void onSuccess() {
                    tryLoadChapter(chapterIndex, reloadMaxTime - 1, bookNotBought, notify);
                }

            });
            return;
        }
        BookChapterCache book = getChapters().getValue();
        if (book != null) {
            // The chapter is known to exist here, because hasChapter made the same lookup just
            // above.
            ChapterData chapter = book.getChapterAt(chapterIndex);
            // findLocalPath returns a stored file for this chapter, or null. A bad file is
            // deleted, and the chapter is fetched anew below.
            String filepath = chapter.findLocalPath(bookId);
            if (filepath != null) {
                if (!FileUtils.isBadFile(filepath)) {
                    chapter.localPath = filepath;
                    if (notify != null) {
                        notify.onChapterReady(chapter);
                    } else {
                        notifyChapterReady(chapter);
                    }
                    return;
                }
                new File(filepath).delete();
            }
            // Free chapters download without a purchase. No error callback is given, so a failure
            // reports nothing.
            if (chapter.info.isFree()) {
                DownloadManager.downloadChapter(book.downloadUrlOf(chapter), chapter.getNdPath(bookId), chapter.info.name, chapterIndex, true, false, new ChapterFileTask.ChapterLoadCallback() {
                    @Override
                    public void onSuccess(String filePath, String chapterName, int chapterId) {
                        chapter.localPath = filePath;
                        if (notify != null) {
                            notify.onChapterReady(chapter);
                        } else {
                            notifyChapterReady(chapter);
                        }
                    }
                }, bookId, chapter.info.id);
            } else {
                // When bookNotBought is true, every non-free chapter gets the preview. A lock-type
                // chapter that is not in the bought set always gets it.
                if (bookNotBought || (chapter.info.isLockType() && !isChapterBought(chapter.info.id))) {
                    if (notify == null) {
                        // Without an explicit notify, the preview goes through loadLockedChapter
                        // with a null target, so its result is not reported.
                        loadLockedChapter(null, null, chapter);
                    } else {
                        // With an explicit notify, the preview path is written to both localPath
                        // and path before the chapter is reported.
                        PreviewChapterCache.fetchPreview(bookId, chapter.info.id, getBookName(), chapter.info.name, new PreviewChapterCache.PreviewCallback() {
                            @Override
                            public void onPreviewLoaded(String filePath) {
                                chapter.localPath = filePath;
                                chapter.path = filePath;
                                if (notify != null) {
                                    notify.onChapterReady(chapter);
                                }
                            }
                        });
                    }
                } else {
                    // Uses the same ownership test as openChapterInternal. isBookNotBought is read
                    // again here, although bookNotBought is known to be false on this branch.
                    if ("0".equals(chapter.info.coin) || !ChapterDownloader.isBookNotBought(bookId) || isChapterBought(chapter.info.id)) {
                        // preCache true makes a failed purchase stay silent: no toast and no
                        // onError.
                        downloadChapterCore(book.downloadUrlOf(chapter), chapter.info.name, chapter.getNdPath(bookId), chapterIndex, new ChapterFileTask.ChapterLoadCallback() {
                            @Override
                            public void onSuccess(String filePath, String chapterName, int chapterId) {
                                chapter.localPath = filePath;
                                if (notify != null) {
                                    notify.onChapterReady(chapter);
                                } else {
                                    notifyChapterReady(chapter);
                                }
                                // The unlock is recorded after the notifier has the chapter.
                                markChapterUnlocked(chapter.info.id);
                            }
                        }, true);
                    } else {
                        // Not bought with auto-buy off: the preview, as for a book not bought.
                        tryLoadChapter(chapterIndex, reloadMaxTime, true, notify);
                    }
                }
            }
        }
    }

    /**
     * Builds a request URL tagged with the given protocol code from the parameters.
     */
    private String encodeParams(HashMap<String, Object> map, Integer protocol) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParams(map);
        return builder.buildWithTag(protocol);
    }

    /**
     * Builds a URL on the given base address, used for the payment endpoints, with the parameters
     * appended by RequestBuilder.
     */
    private String buildUrl(HashMap<String, Object> map, String paymentUrl) {
        RequestBuilder builder = new RequestBuilder();
        builder.setBaseUrl(paymentUrl);
        builder.addParams(map);
        return builder.build();
    }

    /**
     * Returns null when no chapter list is loaded or when the id is not in it.
     */
    private ChapterData findChapter(String id) {
        BookChapterCache chapters = getChapters().getValue();
        return (chapters != null) ? chapters.getChapterById(id) : null;
    }

    /**
     * Fetches the preview text of a chapter the user cannot read in full. With a null target the
     * result is dropped. An empty path shows a no-network toast and completes the jump.
     */
    private void loadLockedChapter(final OnlineHanderObject target, final ChapterJumpCallback jump, final ChapterData chapter) {
        PreviewChapterCache.fetchPreview(bookId, chapter.info.id, getBookName(), chapter.info.name, new PreviewChapterCache.PreviewCallback() {
            @Override
            public void onPreviewLoaded(String filePath) {
                if (target != null) {
                    if (!TextUtils.isEmpty(filePath)) {
                        target.setPath(filePath);
                        target.chapterIndex = chapter.index;
                        notifyPathReady(target);
                    } else {
                        ToastUtil.showToastRes(R.string.no_net_toast);
                        if (jump != null) {
                            jump.complete();
                        }
                    }
                }
            }
        });
    }

    // endregion

    // region 购买相关

    private void fetchMultiBuy() {
        // Needs the CheckMsg stored by checkMultiBuy and does nothing without it. The message's
        // href is the base address of the buy request.
        MultiBuyCheckResponse.CheckMsg msg = getCheckMsg().getValue();
        if (msg == null) {
            return;
        }
        String url = buildUrl(new HashMap<>(), msg.href);
        // After a successful multi-buy, each returned item is marked unlocked and queued for
        // download to /download/<book segment>/<name>.zip. When the buy tip has a target, the
        // items are numbered upward from that chapter's index.
        httpHelper.newRequest().setResponseClass(MultiBuyResponse.class).setUrl(url).setForceNetwork(true).setCallback(new HttpCallback<BaseData<MultiBuyResponse>>() {
            @Override
            public void onPulled(BaseData<MultiBuyResponse> ndData) {
                if (ndData != null && ndData.isSuccess()) {
                    MultiBuyResponse response = ndData.get();
                    if (response != null) {
                        FileDownloadTask task = new FileDownloadTask();
                        ChapterBuyTipData buyTip = getBuyTip().getValue();
                        // -1 when there is no tip or no target. Entries then carry no index, and
                        // onItemStart keeps the paths set here.
                        int currentIndex = buyTip != null && buyTip.object != null ? buyTip.object.chapterIndex : -1;
                        List<Map<String, String>> entries = new ArrayList<>();
                        for (MultiBuyResponse.MultiBuyItem item : response.items) {
                            String downloadUrl = item.downloadUrl;
                            // itemId is split on '_' and the third part is the chapter id, so
                            // "a_b_123" gives "123". With fewer than three parts the id stays
                            // empty and nothing is marked unlocked.
                            String[] chapterData = item.itemId.split("_");
                            String chapterId = "";
                            if (chapterData.length > 2) {
                                chapterId = chapterData[2];
                                markChapterUnlocked(chapterId);
                            }

                            String chapterName = null;
                            // Only URLs with a '/' after position 0 and a later '.' produce an
                            // entry. Other items are not downloaded. ".../ch1.zip" gives the name
                            // "ch1".
                            int index = downloadUrl.lastIndexOf("/");
                            int index2 = downloadUrl.lastIndexOf(".");
                            if (index > 0 && index2 > index) {
                                chapterName = downloadUrl.substring(index + 1, index2);
                                ChapterData cd = findChapter(chapterId);
                                if(cd!=null){
                                    // When the chapter is cached, chapterId becomes its display
                                    // name, so the file and the entry are named by chapter name
                                    // rather than id.
                                    chapterId=cd.info.name;
                                }
                                String bookSegment=BookPathUtil.getBookSegment(bookId);
                                String filePath = "/download/" + bookSegment;
                                filePath += "/" + chapterId + ".zip";
                                try {
                                    // Only the file-name part is encoded, and any '+' in the
                                    // result becomes %20.
                                    chapterName = UrlCodec.encode(chapterName, "utf-8").replace("+", "%20");
                                } catch (UnsupportedEncodingException e) {
                                    LogUtils.printError(e);
                                }
                                // Rebuilds the URL from the part up to and including the last '/',
                                // the encoded name, and the extension from the last '.' onward.
                                downloadUrl = new StringBuilder(downloadUrl.substring(0, index + 1)).append(chapterName).append(downloadUrl.substring(index2)).toString();
                                HashMap<String, String> map = new HashMap<>();
                                // Consecutive entries get consecutive indexes, starting at the tip
                                // chapter's index.
                                if (currentIndex >= 0) {
                                    map.put(FileDownloadTask.KEY_INDEX, String.valueOf(currentIndex));
                                    ++currentIndex;
                                }
                                map.put(FileDownloadTask.KEY_URL, downloadUrl);
                                map.put(FileDownloadTask.KEY_FILE_PATH, filePath);
                                map.put(FileDownloadTask.KEY_NAME, chapterId);
                                entries.add(map);
                            }
                        }
                        task.addEntries(entries);
                        // On each progress tick, checks whether the tip chapter's zip now exists.
                        // The first time it does, that path is sent to the reader, and isReaded
                        // blocks any repeat.
                        task.setProgressListener(new FileDownloadTask.ProgressListener() {
                            @Override
                            public void onProgress(float progress) {
                                ChapterBuyTipData buyTip = getBuyTip().getValue();
                                if (buyTip != null) {
                                    String bookSegment=BookPathUtil.getBookSegment(bookId);
                                    String filePath = "/download/" +bookSegment;
                                    filePath += "/" + buyTip.chapter.name + ".zip";
                                    filePath = ChapterDownloader.findCachedFile(filePath);
                                    if (!TextUtils.isEmpty(filePath) && !buyTip.isReaded) {
                                        buyTip.object.setPath(filePath);
                                        notifyPathReady(buyTip.object);
                                        buyTip.isReaded = true;
                                    }
                                }
                            }
                        });
                        task.setItemListener(new FileDownloadTask.ItemListener() {
                            // Chapters fetched inside this listener. They are kept across items so
                            // one page request serves every later item on the same page.
                            List<ChapterData> pendingChapters = new ArrayList<>();

                            @Override
                            public void onItemStart(Map<String, String> extras) {
                                // Entries without an index keep the paths they were built with.
                                String indexStr = extras.get(FileDownloadTask.KEY_INDEX);
                                if (TextUtils.isEmpty(indexStr)) {
                                    return;
                                }
                                int index = Integer.valueOf(indexStr);
                                ChapterData current = null;
                                for (ChapterData data : pendingChapters) {
                                    if (data.index == index) {
                                        current = data;
                                        break;
                                    }
                                }
                                if (current == null) {
                                    // 章节不在缓存中时，同步拉取所在页的章节列表
                                    int pageIndex = index / pageSize;
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("BookId", bookId);
                                    map.put("ps", pageSize);
                                    map.put("pi", pageIndex + 1);
                                    Integer protocol = 1007;
                                    String url = encodeParams(map, protocol);
                                    // A running index, as in fetchChapterPage: the first chapter
                                    // of the page gets pageIndex * pageSize.
                                    int chapterId = pageIndex * pageSize;
                                    // setSync(true) makes the request run in place, so this item
                                    // waits for the page before its path is chosen.
                                    BaseData response = (BaseData) HttpHelper.Companion.getInstance().newRequest().setResponseClass(ContentResponse.class).setUrl(url).setRequestCode(protocol).setSync(true).execute();
                                    ContentResponse chapterData = null;
                                    if (response != null && response.isSuccess()) {
                                        chapterData = (ContentResponse) response.get();
                                    }
                                    if (chapterData != null) {
                                        for (ContentResponse.PandaChapterInfoForBinary info : chapterData.pandanotes) {
                                            ChapterData rfc = new ChapterData(info, chapterId);
                                            rfc.detail=chapterData.getByChapterId(info.id);
                                            if (index == chapterId) {
                                                current = rfc;

                                            }
                                            pendingChapters.add(rfc);
                                            ++chapterId;
                                        }

                                    }
                                }
                                // Overwrites the entry's path and name with the chapter's name,
                                // replacing the values built from the item id.
                                if (current != null) {
                                    String bookSegment=BookPathUtil.getBookSegment(bookId);
                                    String filePath = "/download/" + bookSegment;
                                    filePath += "/" + current.info.name + ".zip";
                                    extras.put(FileDownloadTask.KEY_FILE_PATH, filePath);
                                    extras.put(FileDownloadTask.KEY_NAME, current.info.name);

                                }


                            }
                        });
                        task.executeOnExecutor(NetExecutor.getExecutor());
                    }
                }
                // The server's description is shown as a toast after the response is handled.
                ToastUtil.showToast(ndData.Description);
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable ex) {

            }
        }).execute();

    }

    /**
     * Returns false until a buy state exists. Ids are compared as exact strings.
     */
    private boolean isChapterBought(String id) {
        ChapterBuyState state = getBuyState().getValue();
        return state != null && state.boughtChapterIds.contains(id);
    }

    /**
     * Asks the payment endpoint whether chapters starting from the given one can be bought
     * together. A successful answer is stored in getCheckMsg for fetchMultiBuy to use. Status
     * 10011 or 10015 calls the callback's onCancel with an empty path, which means no file.
     */
    public void checkMultiBuy(String paymentUrl, ChapterBuyTipData chapterBuyTipData, final ChapterFileTask.ChapterLoadCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("BookId", bookId);
        map.put("ChapterId", chapterBuyTipData.chapter.id);
        String url = buildUrl(map, paymentUrl);
        httpHelper.newRequest().setResponseClass(MultiBuyCheckResponse.class).setUrl(url).setForceNetwork(true).setCallback(new HttpCallback<BaseData<MultiBuyCheckResponse>>() {
            @Override
            public void onPulled(BaseData<MultiBuyCheckResponse> ndData) {
                if (ndData != null && ndData.isSuccess() && ndData.get() != null) {
                    getCheckMsg().setValue(ndData.get().item);
                } else {
                    int statusCode = ndData.StatusCode;
                    if (statusCode == 10011 || statusCode == 10015) {
                        if (callback != null) {
                            callback.onCancel("");
                        }
                    }
                }
                ToastUtil.showToast(ndData.Description);
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable ex) {

            }
        }).execute();
    }


    /**
     * True only when a chapter list is loaded and holds an entry at the index.
     */
    private boolean hasChapter(final int chapterIndex) {
        BookChapterCache bookCache = getChapters().getValue();
        if (bookCache == null) {
            return false;
        } else {
            return bookCache.getChapterAt(chapterIndex) != null;
        }
    }

    /**
     * Walks the next five indexes. Free chapters come back as download entries. Paid chapters that
     * are owned or cost "0" start downloadChapterCore in pre-cache mode. An unowned paid chapter
     * is bought only at index + 1, and only if the book is marked bought, the chapter is not
     * lock-type, and money plus gift money covers its coin price.
     */
    private List collectPrefetchList(int chapterIndex) {
        List<Map<String, String>> entries = new ArrayList<>();
        int[] nextChapterIndexs = new int[]{chapterIndex + 1, chapterIndex + 2, chapterIndex + 3, chapterIndex + 4, chapterIndex + 5};
        ChapterData[] nextChapters = new ChapterData[5];
        BookChapterCache bookData = getChapters().getValue();
        // Allows at most one purchase from the balance per call.
        boolean coinGiven = true;
        if (bookData != null) {
            for (int i = 0; i < 5; ++i) {
                ChapterData next = bookData.getChapterAt(nextChapterIndexs[i]);
                if (next != null && !next.info.isFree()) {
                    if ((!"0".equals(next.info.coin)) && !isChapterBought(next.info.id)) {
                        // 未购买的收费章节只对紧接的下一章尝试用余额购买
                        if (i >= 1) {
                            continue;
                        }
                        if (!ChapterDownloader.isBookNotBought(bookId) && !next.info.isLockType()) {
                            int coinUser = 0;
                            try {
                                // A coin value that is not a number leaves coinUser at 0, which
                                // fails the coinUser > 0 test, so nothing is bought.
                                coinUser = Integer.valueOf(next.info.coin);
                            } catch (Throwable e) {
                                LogUtils.printError(e);
                            }
                            UserInfoData userInfo = UserManager.getInstance().getUserInfo();
                            // With coin "30", money 20 and giftMoney 15, the total is 35, which is
                            // at least 30, so the chapter is bought and downloaded.
                            if (coinUser > 0 && userInfo != null && userInfo.money + userInfo.giftMoney >= coinUser) {
                                if (coinGiven) {
                                    downloadChapterCore(bookData.downloadUrlOf(next), next.info.name,
                                            next.getNdPath(bookId), nextChapterIndexs[i], null, true);
                                    coinGiven = false;
                                }
                            }
                        }
                    } else {
                        downloadChapterCore(bookData.downloadUrlOf(next), next.info.name,
                                next.getNdPath(bookId), nextChapterIndexs[i], null, true);
                    }
                    // Every non-free chapter is left out of the entry list whichever branch ran,
                    // because any download for it has already started above.
                    next = null;
                }
                nextChapters[i] = next;
            }
        }
        for (int i = 0; i < 5; ++i) {
            ChapterData chapter = nextChapters[i];
            if (chapter != null) {
                Map<String, String> entryData = new HashMap<>();
                // Entries use the plain keys url, filePath and name for FileDownloadTask.
                entryData.put("url", bookData.downloadUrlOf(chapter));
                entryData.put("filePath", chapter.getNdPath(bookData.bookId));
                entryData.put("name", chapter.info.name);
                entries.add(entryData);
            }
        }
        return entries;
    }

    /**
     * Later requests and the book check in fetchChapterPage use the new id. The cached chapter
     * list is not reset here.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChangeNotifier(ChapterChangeNotifier changeNotifier) {
        this.changeNotifier = changeNotifier;
    }

    public void setChapterListModel(ChapterViewModel chapterListModel) {
        this.chapterListModel = chapterListModel;
    }

    /**
     * Turning it on marks the book bought, so later paid chapters pass the ownership test. Turning
     * it off clears no mark. Either way the pending multi-buy from checkMultiBuy is sent.
     */
    public void setAutoBuy(boolean isSel) {
        if (isSel) {
            ChapterDownloader.markBookBought(bookId);
        }
        fetchMultiBuy();
    }

    /**
     * Called after a page of this book's chapter list has been stored in the cache.
     */
    public interface ChapterLoadCallback {
        void onSuccess();
    }

    /**
     * Adds the id to the bought set and removes its ad entry. postValue is asynchronous, so
     * getValue may still be null after an earlier call. postedBuyState keeps that object so
     * consecutive calls add to one set instead of each starting an empty one.
     */
    public void markChapterUnlocked(String chapterId) {
        ChapterBuyState state = getBuyState().getValue();
        if (state == null) {
            state = postedBuyState;
        }
        if (state == null) {
            state = new ChapterBuyState();
        }
        state.boughtChapterIds.add(chapterId);
        if (state.adChapterList != null) {
            // removeIf needs API 24. Older versions remove through the iterator. Ids are compared
            // as strings, ignoring case.
            if (Build.VERSION.SDK_INT >= 24) {
                state.adChapterList.removeIf(ad->String.valueOf(ad.chapterId).equalsIgnoreCase(chapterId));
            } else {
                for (Iterator<GetBuyChaptersInfoResponse.BuyChapterFromAd> it = state.adChapterList.iterator(); it.hasNext(); ) {
                    GetBuyChaptersInfoResponse.BuyChapterFromAd ad = it.next();
                    if (String.valueOf(ad.chapterId).equalsIgnoreCase(chapterId)) {
                        it.remove();
                    }
                }
            }
        }
        postedBuyState = state;
        getBuyState().postValue(state);
        AnalyticsManager.getAnalyticsApi().logEvent("UnlockChapters");
    }

    /**
     * Adds the book to the shelf at the given chapter and logs an analytics event once the
     * repository calls back.
     */
    public void addToBookshelf(String chapterId) {
        ShelfRepository.addToShelf(bookId, chapterId, () -> {
            AnalyticsManager.getAnalyticsApi().logEvent("AddToBookshelf");
        });
    }

    /**
     * Interactive download: with preCache false, a cached file is returned at once, and a failure
     * shows a toast and calls onError.
     */
    public void downloadChapter(String downloadUrl, String chapterName, String filePath, final int chapterIndex, final ChapterFileTask.ChapterLoadCallback chapterLoadCallback) {
        downloadChapterCore(downloadUrl, chapterName, filePath, chapterIndex, chapterLoadCallback, false);
    }

    /**
     * Buys and downloads one chapter. A cached file ends a pre-cache call with no action and
     * answers a normal call through onSuccess when a callback exists. Otherwise requestBuy is sent
     * with the preview path. State 10000 updates the balance and downloads. States 10011 and 10015
     * save fewLines as a text preview and return its path as success. Other states report an error
     * only when not pre-caching.
     */
    public void downloadChapterCore(String downloadUrl, String chapterName, String filePath, final int chapterIndex, final ChapterFileTask.ChapterLoadCallback chapterLoadCallback,
                                    boolean preCache) {
        if (preCache && !TextUtils.isEmpty(ChapterDownloader.findCachedFile(filePath))) {

        } else {
            if (!preCache && !TextUtils.isEmpty(ChapterDownloader.findCachedFile(filePath)) && chapterLoadCallback != null) {
                chapterLoadCallback.onSuccess(ChapterDownloader.findCachedFile(filePath), chapterName, chapterIndex);
            } else {

                // An empty URL does nothing and calls no callback.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    ChapterBuyHelper.requestBuy(downloadUrl, PreviewChapterCache.getChapterNdPath(getBookName(), chapterName), new HttpCallback<BuyResponse>() {
                        @Override
                        public void onPulled(@Nullable BuyResponse ndData) {
                            if (ndData == null) {
                                return;
                            }
                            if (ndData.resultState == 10000) {
                                // The balance is written back only when money and giftMoney are
                                // both positive. Otherwise only the cache time is refreshed.
                                if (ndData.money > 0 && ndData.giftMoney > 0) {

                                    UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
                                    if (userInfoData != null) {
                                        userInfoData.money = ndData.money;
                                        userInfoData.giftMoney = ndData.giftMoney;
                                    }
                                    PreviewChapterCache.saveRelateCoin(ndData.money, ndData.giftMoney);
                                } else {
                                    PreviewChapterCache.updateCacheTime();
                                }
                                // The file name in the returned URL is encoded in the same way as
                                // in fetchMultiBuy.
                                int index = ndData.downloadUrl.lastIndexOf("/");
                                int index2 = ndData.downloadUrl.lastIndexOf(".");
                                if(index > 0 && index2 > index){
                                    String fileName = ndData.downloadUrl.substring(index + 1, index2);
                                    try {
                                        fileName= UrlCodec.encode(fileName, "utf-8").replace("+", "%20");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtils.printError(e);
                                    }
                                    ndData.downloadUrl = new StringBuilder(ndData.downloadUrl.substring(0, index + 1) ).append(fileName).append(ndData.downloadUrl.substring(index2)).toString();
                                }
                                // The file is saved to the caller's filePath. On success the
                                // preview cache entry named by the second argument is deleted,
                                // because the full file now exists.
                                DownloadManager.downloadChapter(ndData.downloadUrl, filePath, chapterName, chapterIndex, true, false,new ChapterFileTask.ChapterLoadCallback() {
                                    @Override
                                    public void onSuccess(String filePath, String url, int chapterId) {
                                        PreviewChapterCache.deleteChapterCache(getBookName(), url);
                                        if (chapterLoadCallback != null) {
                                            chapterLoadCallback.onSuccess(filePath, url, chapterId);
                                        }
                                        try {
                                            BookChapterCache bookChapterCache = getChapters().getValue();
                                            // The third callback argument is looked up as an index
                                            // through getChapterAt. Without a loaded cache the
                                            // call throws, and the exception is only logged.
                                            ChapterData chapterData = bookChapterCache.getChapterAt(chapterId);
                                            if (chapterData != null) {
                                                markChapterUnlocked(chapterData.info.id);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.printError(e);
                                        }
                                    }
                                },bookId,"");
                            } else if (ndData.resultState == 10011 || ndData.resultState == 10015) {
                                // fewLines from the response becomes a local text chapter, and its
                                // path is reported as success so the reader shows the partial
                                // text.
                                String textPath = PreviewChapterCache.cacheTextChapter(getBookName(), chapterName, ndData.forAmountNotEnough.fewLines);
                                if (chapterLoadCallback != null) {
                                    chapterLoadCallback.onSuccess(textPath, chapterName, chapterIndex);
                                }
                            } else {
                                // Pre-cache calls stay silent on other result states.
                                if (!preCache) {
                                    ToastUtil.showToast(ndData.errMsg);
                                    if (chapterLoadCallback != null) {
                                        chapterLoadCallback.onError(filePath, chapterName, chapterIndex);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, @Nullable Throwable ex) {
                            if (!preCache) {
                                ToastUtil.showToast(ReaderApp.getApp().getString(R.string.net_error));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Any non-null response marks every cached chapter unlocked and calls onSuccess with the same
     * FullBookData. A null response or a network error reports net_error.
     */
    public void buyFullBook(final FullBookData fullData, final ChapterViewModel.BuyFullBookCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("BookId", bookId);
        Integer protocol = 20011;
        String url = encodeParams(map, protocol);
        httpHelper.newRequest().setResponseClass(BuyFullBookResponse.class).setRequestCode(protocol).setUrl(url).setForceNetwork(true).setCallback(new HttpCallback<BaseData<BuyFullBookResponse>>() {
            @Override
            public void onPulled(BaseData<BuyFullBookResponse> ndData) {
                if (ndData != null) {
                    if (getChapters().getValue() != null) {
                        for (ChapterData chapter : getChapters().getValue().chapters) {
                            markChapterUnlocked(chapter.info.id);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(fullData);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ReaderApp.getApp().getString(R.string.net_error));
                    }
                }
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable ex) {
                if (callback != null) {
                    callback.onError(ReaderApp.getApp().getString(R.string.net_error));
                }
            }
        }).execute();
    }

    // endregion

    // region live data

    public MutableLiveData<MultiBuyCheckResponse.CheckMsg> getCheckMsg() {
        if (checkMsg == null) {
            checkMsg = new MutableLiveData<>();
        }
        return checkMsg;
    }

    /**
     * @return 书籍信息，包括书名，作者等
     */
    public MutableLiveData<BookBasicInfo> getBookInfo() {
        if (bookInfo == null) {
            bookInfo = new MutableLiveData<>();
        }
        return bookInfo;
    }

    /**
     * @return 书名，书籍信息未加载时返回书籍id
     */
    public String getBookName() {
        // Preview file paths are built from this name, so until book info loads they use the book
        // id.
        BookBasicInfo book = getBookInfo().getValue();

        if (book != null) {
            return book.bookName;
        } else {
            return bookId;
        }
    }

    /**
     * Shared record of which chapter ids are owned and which can be unlocked by ads, stamped with
     * its creation time for freshness checks.
     */
    static public class ChapterBuyState {
        public Set<String> boughtChapterIds = new HashSet<>();//已购买的章节id列表
        public ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> adChapterList = new ArrayList<>();
        /**
         * elapsedRealtime counts from boot, including deep sleep, so wall-clock changes do not
         * affect freshness.
         */
        private long createdAt = SystemClock.elapsedRealtime();
        /**
         * 1000 * 3600 * 4 ms is 14,400,000 ms, which is four hours.
         */
        private final static int VALID_TIME = 1000 * 3600 * 4;

        public ChapterBuyState() {
        }

        /**
         * 查找章节对应的广告解锁信息
         *
         * @param chapterId 章节id
         * @return 章节不在广告列表中时返回null
         */
        public GetBuyChaptersInfoResponse.BuyChapterFromAd findAdChapter(String chapterId) {
            // A null or empty id returns null without searching.
            if (TextUtils.isEmpty(chapterId)) {
                return null;
            }
            for (GetBuyChaptersInfoResponse.BuyChapterFromAd ad : adChapterList) {
                if (chapterId.equals(String.valueOf(ad.chapterId))) {
                    return ad;
                }
            }
            return null;
        }

        /**
         * chapterId must not be null here, because it is dereferenced without a check. It returns
         * the first matching ad's flag, or false when no ad matches.
         */
        public boolean isAdInvalid(String chapterId) {
            for (GetBuyChaptersInfoResponse.BuyChapterFromAd ad : adChapterList) {
                if (chapterId.equals(String.valueOf(ad.chapterId))) {
                    return ad.bInvalid;
                }
            }
            return false;
        }

        /**
         * 判断某个章节的广告解锁是否失效;
         *
         * @param chapterId 章节id
         * @return true说明 ：章节id在广告列表中  且广告解锁失效了
         */
        public boolean isAdChapterInvalid(String chapterId) {
            if (TextUtils.isEmpty(chapterId)) {
                return false;
            }
            // The first ad whose id matches as a string decides the result. Duplicate ads after it
            // are never read.
            for (GetBuyChaptersInfoResponse.BuyChapterFromAd ad : adChapterList) {
                if (chapterId.equals(String.valueOf(ad.chapterId))) {
                    return ad.bInvalid;
                }
            }
            return false;
        }

        /**
         * True within four hours of creation. Exactly four hours still counts as fresh.
         */
        public boolean isFresh() {
            return SystemClock.elapsedRealtime() - createdAt <= VALID_TIME;
        }
    }

    /**
     * @return 由 ChapterStateHolder 提供的章节购买状态
     */
    public MutableLiveData<ChapterBuyState> getBuyState() {
        // Not held as a field here, so this state is neither created nor reset with this view
        // model.
        return ChapterStateHolder.getSharedEvent();
    }

    public MutableLiveData<ChapterBuyTipData> getBuyTip() {
        if (buyTip == null) {
            buyTip = new MutableLiveData<>();
        }
        return buyTip;
    }

    public MutableLiveData<BookChapterCache> getChapters() {
        if (chapters == null) {
            chapters = new MutableLiveData<>();
        }
        return chapters;
    }

    // endregion

    public MutableLiveData<FullBookData> getFullBookData() {
        if (fullBookData == null) {
            fullBookData = new MutableLiveData<>();
        }
        return fullBookData;
    }

    // region 数据结构

    public interface ChapterChangeNotifier {
        /**
         * Receives the target with its path set, or null when no chapter could be opened.
         */
        void onPathReady(OnlineHanderObject object);

        /**
         * Receives a chapter whose localPath points to a full or preview file.
         */
        void onChapterReady(ChapterData data);
    }

    /**
     * Called when an open attempt fails, so the caller can end its pending jump.
     */
    public interface ChapterJumpCallback {
        void complete();
    }

    public MutableLiveData<ArrayList<MulityWMLInfo>> getWmlInfos() {
        if (wmlInfos == null) {
            wmlInfos = new MutableLiveData<>();
        }
        return wmlInfos;
    }

    public MutableLiveData<OnlineHanderObject> getOnlineObject() {
        if (onlineObject == null) {
            onlineObject = new MutableLiveData<>();
        }
        return onlineObject;
    }

    public MutableLiveData<ChapterData> getCurrentChapter() {
        if (currentChapter == null) {
            currentChapter = new MutableLiveData<>();
        }
        return currentChapter;
    }

    // endregion
}
