/*
 * Drives a book's chapter screen: loadChapters asks ChapterBuyHelper for the page around
 * chapterIndex, and applyPage spreads the reply over several LiveData. readChapter needs that
 * reply and then takes one path: a file on disk, a free download, the whole-book offer, or a buy
 * tip whose batch offers loadBuyOptions fetches. Batch buying is two calls in order:
 * requestChapterBuy posts a check and remembers its tip, then confirmMultiBuy buys and opens that
 * tip's chapter. Every purchase ends in markBought, which adds ids to the app-wide
 * ChapterStateHolder event, and waiting tracks the busy state across these asynchronous steps.
 */
package com.tormelin.content.viewmodel;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.chapter.ChapterBuyHelper;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.ChaptersWrapper;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.content.response.BuyFullBookResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import launch.ReaderLaunchParams;
import reader.changdu.com.reader.R;
import request.RequestBuilder;

/**
 * A book's chapter list, one page (PAGE_SIZE chapters) at a time, and opening or buying its
 * chapters. A chapter that opens is posted to {@link #getReadData()}; a paid chapter that is not
 * bought yet is posted to {@link #getBuyTipData()} unless the reader chose to buy automatically.
 */
public class ChapterViewModel extends BaseViewModel {
    /**
     * Taken from ChapterBuyHelper so the page arithmetic here (getPageIndex, gotoPage,
     * updateReadChapter) uses the same size as that helper.
     */
    public static final int PAGE_SIZE = ChapterBuyHelper.PAGE_SIZE;

    /** Told when a purchase needs coins the reader does not have. */
    public interface PurchaseListener {
        /**
         * Called by requestChapterBuy when the check reply has status 10011 or 10015, after the
         * load callback's onCancel.
         */
        void onPurchaseClicked();
    }

    /**
     * Result of buyFullBook. onSuccess gets back the FullBookData that was passed in, which may be
     * null. onError gets the reply's description, null when there was no reply, or the
     * network-error text.
     */
    public interface BuyFullBookCallback {
        void onSuccess(FullBookData data);

        void onError(String message);
    }

    /**
     * These sub-interfaces add nothing to BuyFullBookCallback, so any of them can be passed where
     * it is expected.
     */
    public interface FullBookBuyCallback extends BuyFullBookCallback {
    }

    public interface FullBookCallback extends BuyFullBookCallback {
    }

    public interface BuyCallback extends BuyFullBookCallback {
    }

    /**
     * Used by every request. Set by setBookId or by any loadChapters call with a non-empty id, and
     * compared in loadChapters replies to drop pages of a book that is no longer current.
     */
    private String bookId;
    /**
     * bookName, author and cover are copied into the whole-book offer when it has no name, and
     * bookName is used for a purchase when the page reply carries none.
     */
    private String bookName;
    private String author;
    private String cover;
    /**
     * A 0-based index across the whole book, not within the page; it decides which page
     * loadChapters requests.
     */
    private int chapterIndex;
    private PurchaseListener purchaseListener;

    /**
     * The last page reply. readChapter does nothing until one is here, and confirmMultiBuy passes
     * it on to openChapter.
     */
    private final MutableLiveData<ContentResponse> contentResponse = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<ContentResponse.PandaChapterInfoForBinary>> chapterList = new MutableLiveData<>();
    private final MutableLiveData<ContentResponse.Pagination> pagination = new MutableLiveData<>();
    /**
     * Carries the page's chapters together with the optional whole-book offer and the readNow
     * flag, so one observer gets everything it needs to open a chapter once the list arrives.
     */
    private final MutableLiveData<ChaptersWrapper> chaptersData = new MutableLiveData<>();
    private final MutableLiveData<ChapterBuyTipData> buyTipData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<com.tormelin.beandata.response.MulityWMLInfo>> multiBuyInfo = new MutableLiveData<>();
    private final MutableLiveData<MultiBuyCheckResponse.CheckMsg> multiBuyCheck = new MutableLiveData<>();
    private final MutableLiveData<FullBookData> fullBookData = new MutableLiveData<>();
    private final MutableLiveData<ReaderLaunchParams> readData = new MutableLiveData<>();
    /**
     * Only ever set to true; each post is a request to redraw.
     */
    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();
    /**
     * Busy indicator, set while a chapter is loaded, opened or bought, and cleared by
     * launchReader, by errors and by the branches that show a prompt instead.
     */
    private final MutableLiveData<Boolean> waiting = new MutableLiveData<>();
    /** The tip the pending multi-buy check was made for. */
    private ChapterBuyTipData checkedTip;
    /** The whole-book offer of this book, once one was requested; paid chapters then offer it. */
    private FullBookData fullBookOffer;
    /** The buy state last posted here, used while the shared event does not hold it yet. */
    private ReadChapterViewModel.ChapterBuyState postedBuyState;

    // region state

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookInfo(String bookName, String author, String cover) {
        this.bookName = bookName;
        this.author = author;
        this.cover = cover;
    }

    public void setChapterIndex(int chapterIndex) {
        // Negative indices are clamped to 0, so getPageIndex never returns less than 1.
        this.chapterIndex = Math.max(chapterIndex, 0);
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** The 1-based page that holds the current chapter. */
    public int getPageIndex() {
        // Integer division picks the page: if PAGE_SIZE were 50, index 120 gives 120 / 50 + 1 = 3,
        // and indices 0 to 49 give page 1.
        return chapterIndex / PAGE_SIZE + 1;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /** Makes the chapter the reader is on the current one. */
    public void updateReadChapter(ContentResponse.PandaChapterInfoForBinary chapterInfo) {
        ArrayList<ContentResponse.PandaChapterInfoForBinary> list = chapterList.getValue();
        if (chapterInfo == null || list == null) {
            return;
        }
        // Only the loaded page is searched; a chapter not on it leaves the index unchanged and
        // posts nothing.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).id, chapterInfo.id)) {
                // The page start plus the list position gives the book-wide index. This relies on
                // chapterIndex still pointing into the loaded page: if PAGE_SIZE were 50, position
                // 3 on page 2 gives 53.
                chapterIndex = (getPageIndex() - 1) * PAGE_SIZE + i;
                refreshEvent.setValue(true);
                return;
            }
        }
    }

    // endregion

    // region chapter list

    public void loadChapters() {
        // Uses the stored book id and the current index, with no offer and no opening.
        loadChapters(bookId, null, false, false);
    }

    /**
     * Loads the page holding the current chapter. With readNow the current chapter is opened once
     * the page is there, after the whole-book offer bookData when one is given.
     */
    public void loadChapters(String bookId, @Nullable FullBookData bookData, boolean readNow, boolean forceRefresh) {
        // An empty id keeps the stored one, so callers can pass null to reload the same book.
        if (!TextUtils.isEmpty(bookId)) {
            this.bookId = bookId;
        }
        // Without any book id, nothing is requested and no callback fires.
        if (TextUtils.isEmpty(this.bookId)) {
            return;
        }
        // Captured so that a reply can be checked against the book that is current when it
        // arrives.
        final String requestBookId = this.bookId;
        ChapterBuyHelper.requestChapterList(requestBookId, chapterIndex, new ChapterBuyHelper.ChapterListCallback() {
            @Override
            public void onLoaded(ContentResponse response, int index, int pageSize) {
                // Replies that arrive after the model was cleared, or that belong to a book that
                // has since been switched away from, are dropped so they cannot overwrite the
                // newer book's list.
                if (cleared || !TextUtils.equals(requestBookId, ChapterViewModel.this.bookId)) {
                    return;
                }
                applyPage(response, index, pageSize, bookData, readNow);
            }

            @Override
            public void onError(String message) {
                // Ends the busy state that readBook set and shows the message; the list LiveData
                // keep their old values.
                waiting.setValue(false);
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * Posts in a fixed order (whole reply, pagination, chapter list, then the wrapper), so an
     * observer of chaptersData finds the others already set.
     */
    private void applyPage(ContentResponse response, int index, int pageSize, FullBookData bookData, boolean readNow) {
        contentResponse.setValue(response);
        ContentResponse.Pagination page = response.pagination;
        // Without server pagination, one is built from the requested index with pageNum equal to
        // pageIndex, so nextPage treats it as the last page. For example, index 120 with size 50
        // gives pageIndex 3 and pageNum 3.
        if (page == null) {
            page = new ContentResponse.Pagination();
            page.pageIndex = index / pageSize + 1;
            page.pageNum = page.pageIndex;
            page.pageSize = pageSize;
        }
        pagination.setValue(page);
        ArrayList<ContentResponse.PandaChapterInfoForBinary> chapters =
                response.pandanotes == null ? new ArrayList<>() : response.pandanotes;
        chapterList.setValue(chapters);
        ChaptersWrapper wrapper = new ChaptersWrapper();
        wrapper.chapters = chapters;
        wrapper.bookData = bookData;
        wrapper.readNow = readNow;
        chaptersData.setValue(wrapper);
        // Only the readNow-with-offer case clears waiting here; other cases leave it as it was.
        if (readNow && bookData != null) {
            waiting.setValue(false);
        }
    }

    /** Loads the current page again from the network. */
    public void reloadChapters() {
        loadChapters(bookId, null, false, true);
    }

    /**
     * Like reloadChapters, but it can switch to another book first. The current chapter index is
     * kept, so the new book loads the page for that index.
     */
    public void reloadBook(String bookId) {
        loadChapters(bookId, null, false, true);
    }

    /** Asks the list to redraw, e.g. after chapters were bought. */
    public void refreshChapterList() {
        refreshEvent.setValue(true);
    }

    public void loadBookDetail(String bookId, boolean forceRefresh) {
        loadChapters(bookId, null, false, forceRefresh);
    }

    /** Loads the book's chapters and opens the current one. */
    public void readBook(String bookId) {
        // Set before the request, so the busy state covers both loading the list and opening the
        // chapter.
        waiting.setValue(true);
        loadChapters(bookId, null, true, false);
    }

    /** Loads the chapters, then offers bookData, the whole book, before opening. */
    public void requestFullBook(String bookId, FullBookData bookData, boolean readNow) {
        // Kept so that every later paid, unbought chapter in readChapter posts this offer instead
        // of a buy tip.
        fullBookOffer = bookData;
        loadChapters(bookId, bookData, readNow, false);
    }

    public void gotoPage(Integer page) {
        if (page == null || page < 1) {
            return;
        }
        // Moves to the first chapter of that page; for example, page 3 with size 50 sets index
        // 100.
        chapterIndex = (page - 1) * PAGE_SIZE;
        loadChapters();
    }

    public void nextPage() {
        ContentResponse.Pagination page = pagination.getValue();
        // Stops at the last page known from the reply. Before any page has arrived there is no
        // limit, and it just asks for the next one.
        if (page != null && page.pageIndex >= page.pageNum) {
            return;
        }
        gotoPage(getPageIndex() + 1);
    }

    public void prevPage() {
        if (getPageIndex() > 1) {
            gotoPage(getPageIndex() - 1);
        }
    }

    // endregion

    // region opening and buying

    /**
     * Opens a chapter: a downloaded, free or bought chapter opens at once (a locked one as its
     * preview); a paid one is bought when the reader buys this book automatically and otherwise
     * asked about first.
     */
    public void readChapter(final ContentResponse.PandaChapterInfoForBinary chapter, final int index) {
        // Needs a page reply already loaded, because downloading and buying both take it.
        final ContentResponse content = contentResponse.getValue();
        if (chapter == null || content == null) {
            return;
        }
        // Updated first, so the page index follows this chapter even if opening fails later.
        chapterIndex = index;
        String localPath = ChapterBuyHelper.getChapterFilePath(bookId, chapter);
        // A file already on disk opens without any network call or purchase check.
        if (!TextUtils.isEmpty(localPath)) {
            launchReader(localPath, chapter, index);
            return;
        }
        waiting.setValue(true);
        // Free chapters skip the query for bought chapters.
        if (chapter.isFree()) {
            loadChapterFile(content, chapter, index);
            return;
        }
        ChapterBuyHelper.queryBoughtChapters(bookId, new ChapterBuyHelper.BoughtChaptersCallback() {
            @Override
            public void onResult(List<String> ids) {
                boolean bought = ids.contains(chapter.id);
                // Opens directly when the chapter is among the bought ids, when it is a lock-type
                // chapter, or when ChapterDownloader reports the book as bought, which
                // markBookBought records after a whole-book purchase or a confirmed auto-buy.
                if (bought || chapter.isLockType() || !ChapterDownloader.isBookNotBought(bookId)) {
                    loadChapterFile(content, chapter, index);
                } else if (fullBookOffer != null) {
                    waiting.setValue(false);
                    fullBookOffer.chapter = chapter;
                    fullBookOffer.chapterIndex = index;
                    // Book info is copied only when the offer has no name, so a name, author and
                    // cover already on the offer are kept.
                    if (TextUtils.isEmpty(fullBookOffer.bookName)) {
                        fullBookOffer.bookName = bookName;
                        fullBookOffer.author = author;
                        fullBookOffer.cover = cover;
                    }
                    fullBookData.setValue(fullBookOffer);
                } else {
                    waiting.setValue(false);
                    // A buy tip is posted first; the batch offers are then fetched and arrive
                    // separately in multiBuyInfo.
                    ChapterBuyTipData tip = new ChapterBuyTipData();
                    tip.chapter = chapter;
                    tip.chapterIndex = index;
                    // The path the chapter will be saved under, later handed to openChapter or
                    // buyChapter.
                    tip.filePath = ChapterBuyHelper.buildChapterPath(bookId, chapter);
                    buyTipData.setValue(tip);
                    loadBuyOptions(tip);
                }
            }
        });
    }

    public void loadChapter(ContentResponse.PandaChapterInfoForBinary chapter, int index) {
        readChapter(chapter, index);
    }

    private void loadChapterFile(ContentResponse content, final ContentResponse.PandaChapterInfoForBinary chapter, final int index) {
        // The helper's callback supplies the chapter index, and launchReader uses that one in
        // place of the index passed in.
        ChapterBuyHelper.loadChapter(bookId, index, content, chapter, new ChapterBuyHelper.ChapterDownloadCallback() {
            @Override
            public void onDownloaded(String filePath, String chapterName, int chapterIndex) {
                launchReader(filePath, chapter, chapterIndex);
            }
        });
    }

    private void launchReader(String filePath, ContentResponse.PandaChapterInfoForBinary chapter, int index) {
        // postValue works from any thread, so this can run from the helper's download callbacks as
        // well as from the main thread.
        waiting.postValue(false);
        readData.postValue(new ReaderLaunchParams(filePath, chapter.name, index, chapter, false, bookId, chapter.id));
    }

    /** Fetches the batch offers shown with a buy tip (from the chapter's 20018 reply). */
    private void loadBuyOptions(ChapterBuyTipData tip) {
        String url = new RequestBuilder().put("BookId", bookId).put("ChapterId", tip.chapter.id)
                .buildSignedUrl(PreviewChapterCache.REQUEST_PREVIEW);
        httpHelper.newRequest().setDataClass(Action_20018_Response.class).setUrl(url).setForcePull(true)
                .setCallback(new HttpCallback<BaseData<Action_20018_Response>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Action_20018_Response> ndData) {
                        Action_20018_Response data = ndData == null ? null : ndData.get();
                        // Posted only for a successful reply while the model is alive. Failures,
                        // including onError, leave any earlier offers in place and show nothing.
                        if (data != null && ndData.isSuccess() && !cleared) {
                            multiBuyInfo.setValue(data.pandaMulityWMLInfoList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                    }
                }).start();
    }

    /** Buys one chapter, then opens it (as its preview when coins ran short). */
    public void buyChapter(final ContentResponse.PandaChapterInfoForBinary chapter, ContentResponse content,
                           String filePath, int index) {
        if (chapter == null || content == null) {
            return;
        }
        waiting.setValue(true);
        // An empty path falls back to the same path that readChapter puts into a tip.
        String path = TextUtils.isEmpty(filePath) ? ChapterBuyHelper.buildChapterPath(bookId, chapter) : filePath;
        ChapterBuyHelper.buyAndDownloadChapter(bookId, getBookName(content), chapter, content, path, index,
                new ChapterBuyHelper.ChapterDownloadCallback() {
                    @Override
                    public void onDownloaded(String file, String chapterName, int chapterIndex) {
                        // Marked before launchReader, so the shared buy state is posted before the
                        // reader is launched.
                        markBought(chapter.id);
                        launchReader(file, chapter, chapterIndex);
                    }
                });
    }

    /** The chapter of a tip the reader confirmed: opens the file if there, else buys it. */
    public void openChapter(ContentResponse.PandaChapterInfoForBinary chapter, ContentResponse content,
                            String filePath, int index) {
        // The tip's path is checked for a cached file. If one is found it opens without buying;
        // otherwise buyChapter runs, which also returns early on a null chapter.
        String localPath = ChapterDownloader.findCachedFile(filePath);
        if (chapter != null && !TextUtils.isEmpty(localPath)) {
            launchReader(localPath, chapter, index);
        } else {
            buyChapter(chapter, content, filePath, index);
        }
    }

    /** Whole-book purchase offered from a chapter popup. */
    public void buyChapter(FullBookData data, BuyFullBookCallback callback) {
        buyFullBook(data, callback);
    }

    /**
     * Asks the server whether the chapters behind url (a batch offer of the tip) can be bought.
     * The answer goes to {@link #getMultiBuyCheck()}; a shortage of coins ends in onCancel.
     */
    public void requestChapterBuy(String url, final ChapterBuyTipData tip, @Nullable final ChapterFileTask.ChapterLoadCallback callback) {
        if (TextUtils.isEmpty(url) || tip == null || tip.chapter == null) {
            return;
        }
        // The offer's own URL is reused with the book and chapter ids added, and is built with
        // buildUrl, keeping its own query.
        String checkUrl = new RequestBuilder().parseUrl(url).put("BookId", bookId).put("ChapterId", tip.chapter.id).buildUrl();
        httpHelper.newRequest().setDataClass(MultiBuyCheckResponse.class).setUrl(checkUrl).setForcePull(true)
                .setCallback(new HttpCallback<BaseData<MultiBuyCheckResponse>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<MultiBuyCheckResponse> ndData) {
                        if (ndData == null || cleared) {
                            return;
                        }
                        if (ndData.isSuccess() && ndData.get() != null) {
                            // The tip is stored together with the check, so confirmMultiBuy opens
                            // the chapter this check belongs to; a later check replaces both.
                            checkedTip = tip;
                            multiBuyCheck.setValue(ndData.get().item);
                        } else if (ndData.StatusCode == 10011 || ndData.StatusCode == 10015) {
                            if (callback != null) {
                                callback.onCancel(tip.filePath);
                            }
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseClicked();
                            }
                        }
                        // The description is shown after every reply that reaches this point,
                        // whether or not it succeeded.
                        ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        ToastUtil.showToast(R.string.net_error);
                    }
                }).start();
    }

    public void downloadChapter(String url, ChapterBuyTipData tip, ChapterFileTask.ChapterLoadCallback callback) {
        requestChapterBuy(url, tip, callback);
    }

    /**
     * Buys the chapters of the checked batch offer; autoBuy also makes later chapters of the book
     * buy themselves. The tip's chapter then opens.
     */
    public void confirmMultiBuy(boolean autoBuy) {
        // The auto-buy mark is recorded before msg is checked and before the request is sent, so
        // it stays whatever the request's outcome.
        if (autoBuy) {
            ChapterDownloader.markBookBought(bookId);
        }
        MultiBuyCheckResponse.CheckMsg msg = multiBuyCheck.getValue();
        // Copied now, so a new check that arrives during the request does not change which chapter
        // opens.
        final ChapterBuyTipData tip = checkedTip;
        if (msg == null || TextUtils.isEmpty(msg.href)) {
            return;
        }
        String url = new RequestBuilder().parseUrl(msg.href).put("BookId", bookId).buildUrl();
        waiting.setValue(true);
        httpHelper.newRequest().setDataClass(MultiBuyResponse.class).setUrl(url).setForcePull(true)
                .setCallback(new HttpCallback<BaseData<MultiBuyResponse>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<MultiBuyResponse> ndData) {
                        // Cleared before the reply is inspected, so the busy state ends on
                        // failures as well.
                        waiting.setValue(false);
                        if (ndData == null || !ndData.isSuccess() || ndData.get() == null) {
                            ToastUtil.showToast(ndData == null ? null : ndData.Description);
                            return;
                        }
                        if (ndData.get().items != null) {
                            for (MultiBuyResponse.MultiBuyItem item : ndData.get().items) {
                                // The item id is "<book>_<x>_<chapterId>".
                                String[] parts = item.itemId == null ? new String[0] : item.itemId.split("_");
                                // Ids with fewer than three parts are skipped. "b_x_c9" marks c9,
                                // and "a_b_c_d" marks c.
                                if (parts.length > 2) {
                                    markBought(parts[2]);
                                }
                            }
                        }
                        // Opens the tip's chapter with the latest page reply; openChapter uses the
                        // downloaded file or buys the chapter on its own.
                        if (tip != null) {
                            openChapter(tip.chapter, contentResponse.getValue(), tip.filePath, tip.chapterIndex);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        waiting.setValue(false);
                        ToastUtil.showToast(R.string.net_error);
                    }
                }).start();
    }

    /** Buys the whole book (protocol 20011); every chapter of the page counts as bought after. */
    public void buyFullBook(final FullBookData data, final BuyFullBookCallback callback) {
        // The offer's BookId wins; a null offer or an empty id falls back to the current book.
        String id = data != null && !TextUtils.isEmpty(data.BookId) ? data.BookId : bookId;
        String url = new RequestBuilder().put("BookId", id).buildSignedUrl(20011);
        httpHelper.newRequest().setDataClass(BuyFullBookResponse.class).setTag(20011).setUrl(url).setForcePull(true)
                .setCallback(new HttpCallback<BaseData<BuyFullBookResponse>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<BuyFullBookResponse> ndData) {
                        if (ndData != null && ndData.isSuccess()) {
                            // markBookBought covers the whole book for readChapter's check, while
                            // the shared buy state only receives the ids of the loaded page below.
                            ChapterDownloader.markBookBought(id);
                            ArrayList<ContentResponse.PandaChapterInfoForBinary> chapters = chapterList.getValue();
                            if (chapters != null) {
                                for (ContentResponse.PandaChapterInfoForBinary chapter : chapters) {
                                    markBought(chapter.id);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else if (callback != null) {
                            callback.onError(ndData == null ? null : ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        if (callback != null) {
                            callback.onError(com.tormelin.commonlib.common.ResourceUtil.getString(R.string.net_error));
                        }
                    }
                }).start();
    }

    /** Records a bought chapter in the buy state shared with the reader. */
    private synchronized void markBought(String chapterId) {
        MutableLiveData<ReadChapterViewModel.ChapterBuyState> event = ChapterStateHolder.getSharedEvent();
        ReadChapterViewModel.ChapterBuyState state = event.getValue();
        // A postValue that has not been delivered yet leaves getValue on an older value or null,
        // so the state this model posted last is reused. If c1 and then c2 are marked before the
        // first post lands, the second call finds c1 in postedBuyState and adds c2.
        if (state == null) {
            state = postedBuyState;
        }
        if (state == null) {
            state = new ReadChapterViewModel.ChapterBuyState();
        }
        state.boughtChapterIds.add(chapterId);
        postedBuyState = state;
        event.postValue(state);
        // Asks the list to redraw so it shows the new bought mark.
        refreshEvent.postValue(true);
    }

    private String getBookName(ContentResponse content) {
        // Prefers the name in the page reply and falls back to the name given to setBookInfo.
        if (content != null && content.bookInfoDetail != null && !TextUtils.isEmpty(content.bookInfoDetail.bookName)) {
            return content.bookInfoDetail.bookName;
        }
        return bookName;
    }

    // endregion

    // region live data

    public MutableLiveData<ContentResponse> getContentResponse() {
        return contentResponse;
    }

    /**
     * Each alias below returns an existing field, so observing either name sees the same values.
     */
    public MutableLiveData<ContentResponse> getContentData() {
        return contentResponse;
    }

    /** The page reply, which carries the book's name, author and cover. */
    public MutableLiveData<ContentResponse> getBookDetail() {
        return contentResponse;
    }

    public MutableLiveData<ArrayList<ContentResponse.PandaChapterInfoForBinary>> getChapterList() {
        return chapterList;
    }

    public MutableLiveData<ArrayList<ContentResponse.PandaChapterInfoForBinary>> getChapterInfos() {
        return chapterList;
    }

    public MutableLiveData<ContentResponse.Pagination> getPagination() {
        return pagination;
    }

    public MutableLiveData<ChaptersWrapper> getChaptersData() {
        return chaptersData;
    }

    public MutableLiveData<ChapterBuyTipData> getBuyTipData() {
        return buyTipData;
    }

    public MutableLiveData<ArrayList<com.tormelin.beandata.response.MulityWMLInfo>> getMultiBuyInfo() {
        return multiBuyInfo;
    }

    public MutableLiveData<ArrayList<com.tormelin.beandata.response.MulityWMLInfo>> getMultiWmlData() {
        return multiBuyInfo;
    }

    public MutableLiveData<MultiBuyCheckResponse.CheckMsg> getMultiBuyCheck() {
        return multiBuyCheck;
    }

    public MutableLiveData<FullBookData> getFullBookData() {
        return fullBookData;
    }

    public MutableLiveData<ReaderLaunchParams> getReadData() {
        return readData;
    }

    public MutableLiveData<ReaderLaunchParams> getLaunchParams() {
        return readData;
    }

    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    public MutableLiveData<Boolean> getWaitingData() {
        return waiting;
    }

    public MutableLiveData<ReadChapterViewModel.ChapterBuyState> getBuyState() {
        // Not a field of this model but the app-wide event, so observers here also see purchases
        // made from the reader.
        return ChapterStateHolder.getSharedEvent();
    }

    // endregion
}
