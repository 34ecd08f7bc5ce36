/*
 * Drives the bookshelf screen. The shelf module is loaded from its on-disk cache and then from the
 * network, and the pinned Tops are merged into the shelf list. The most recently read book, or
 * else the first entry, is moved to the front, and the wrapped rows are published to LiveData and
 * to ShelfRepository. Opening a book tries the reading record's saved file, then cached chapter
 * zips, then fetches a 100-chapter catalogue page (protocol 1007) and the chapter file; it ends by
 * posting ReaderLaunchParams to the chapter-jump LiveData, with ReadLoadListener bracketing the
 * work. Smaller requests load the shelf config (1014) and 9071 data, remove a book, and toggle
 * push for a book.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import com.tormelin.net.utils.NetworkChecker;
import protocol.ProtocolCodes;
import request.RequestBuilder;

import launch.ReaderLaunchParams;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.BookshelfModule;
import com.tormelin.beandata.shelf.Response_1014;
import com.tormelin.beandata.shelf.Response_9071;
import com.tormelin.beandata.shelf.ShelfAdInfo;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.FileLocator;
import app.config.AppConfig;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ShelfRepository;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.net.Md5Util;
import com.tormelin.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfViewModel extends BaseViewModel {
    /**
     * Rows for the shelf grid, set by publishShelf: a header row first and an add row last.
     */
    private MutableLiveData<List<ShelfDataWrapper>> shelfList;
    /**
     * All reading records from the database, refreshed by both loadShelf and loadShelfFromCache.
     */
    private MutableLiveData<List<BookRecord>> historyList;
    private MutableLiveData<Boolean> selectAll;
    private MutableLiveData<Boolean> langListVisible;
    /**
     * Each value asks the reader to open a file at a chapter, with a saved offset when the jump
     * resumes a record.
     */
    private MutableLiveData<ReaderLaunchParams> chapterJump;
    private MutableLiveData<ShelfAdInfo> shelfAd;
    private MutableLiveData<Response_9071> response9071;
    private MutableLiveData<ReportCDData> reportData;
    /**
     * True while a network shelf load is in flight. Both onPulled and onError clear it, so the
     * next loadShelf can run.
     */
    public boolean refreshing = false;
    /**
     * Once the first shelf request ends and sets this, later shelf loads post no timing report.
     */
    protected boolean reported = false;

    /**
     * Name of the book last passed to openBook; loadChapterFile sends it with preview fetches.
     */
    private String currentBookName;

    // 架子数据
    /**
     * Shows the cached shelf at once, then loads it from the server; later shelf reloads
     * (ShelfRepository.reload) go through this view model.
     */
    public void start() {
        ShelfRepository.setLoader(this::loadShelf);
        // The cached pass reads the cache file within this call, so the shelf can appear before
        // the network reply arrives.
        loadShelfFromCache();
        loadShelf();
    }

    public void loadShelf() {
        // A call refused by ClickUtils.isAllowed(10, 2000) returns without touching refreshing or
        // the history list.
        if (!ClickUtils.isAllowed(10, 2000)) {
            return;
        }

        // A load already in flight turns this call into a no-op, so only one shelf request runs at
        // a time.
        if (refreshing) return;
        refreshing = true;
        // Reading history is refreshed alongside the network request; a null result keeps the old
        // list.
        DbExecutor.getInstance().queryAllRecords(new DbCallback<List<BookRecord>>() {
            @Override
            public void onComplete(List<BookRecord> data) {
                if (data != null) {
                    getHistoryList().setValue(data);
                }
            }
        });
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(ProtocolCodes.BOOKSHELF);
        // Cache file is /temp/<MD5 of the URL>.dat under storage. loadShelfFromCache derives the
        // same path from the same URL, so both use one file.
        String shelfCacheFile = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url)));
        httpHelper.newRequest()
                .setResponseClass(BookshelfModule.class)
                .setUrl(url)
                .setProtocol(ProtocolCodes.BOOKSHELF)
                .setCachePath(shelfCacheFile)
                .setForcePull(true)
                .setSigned(Boolean.TRUE)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onRequestStart(long total) {
                    }

                    @Override
                    public void onRequestEnd(long duration) {
                        if (!reported) {
                            reported = true;
                            getReportData().postValue(new ReportCDData(20000010L, 8, duration));
                        }
                    }
                })
                .setCallback(new HttpCallback<BaseData<BookshelfModule>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<BookshelfModule> ndData) {
                        // Only status 10000 applies the shelf. Any other status just clears
                        // refreshing and leaves the current rows in place.
                        if (ndData.StatusCode == 10000) {
                            BookshelfModule module = ndData.ResponseObject.get(0);
                            applyShelfWithHistory(module, false);
                        }
                        refreshing = false;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        refreshing = false;
                    }
                })
                .request();
    }

    /**
     * Posts the language-list flag, then asks the database for the latest records. The first
     * record's bookId picks the book shown in front; with no record, showShelfWithTop uses the
     * first top. A null module does nothing.
     */
    private void applyShelfWithHistory(BookshelfModule module, boolean isFromCache) {
        if (module != null) {
            getLangListVisible().postValue(module.langListIsShow);
            DbExecutor.getInstance().queryLatestRecords(new DbCallback<List<BookRecord>>() {
                @Override
                public void onComplete(List<BookRecord> data) {
                    if (data != null && !data.isEmpty()) {
                        BookRecord bookRecord = data.get(0);
                        if (bookRecord != null) {
                            String bookId = bookRecord.bookId;
                            showShelfRemovingBook(bookId, module, isFromCache);
                        } else {
                            showShelfWithTop(module, isFromCache);
                        }
                    } else {
                        showShelfWithTop(module, isFromCache);
                    }
                }
            });
        }
    }

    /**
     * Example: Tops [A,B] and BookSelves [C] give topBook A and BookSelves [B,C]. publishShelf
     * then puts A back in front, so the order is A,B,C. Tops loses its first entry here.
     */
    private void showShelfWithTop(BookshelfModule module, boolean isFromCache) {
        BookShelfData topBook = null;
        if (module.Tops != null && !module.Tops.isEmpty()) {
            topBook = module.Tops.remove(0);
        }
        if (module.BookSelves != null && module.Tops != null && !module.Tops.isEmpty()) {
            module.BookSelves.addAll(0, module.Tops);
        }
        publishShelf(module, topBook, isFromCache);
    }

    /**
     * The matched book is taken out and publishShelf puts it first. Example: Tops [A], BookSelves
     * [B,C], bookId "c": BookSelves becomes [A,B,C], C matches ignoring case, leaving [A,B], and
     * the published order is C,A,B. With no match, the first entry (here A) is removed and put
     * back first, so the order stays A,B,C.
     */
    private void showShelfRemovingBook(String bookId, BookshelfModule module, boolean isFromCache) {
        // Add tops back into shelf
        if (module.Tops != null) {
            module.BookSelves.addAll(0, module.Tops);
        }

        // Find and remove the selected book
        BookShelfData selectBook = null;
        for (BookShelfData shelfBook : module.BookSelves) {
            if (shelfBook.BookId.equalsIgnoreCase(bookId)) {
                selectBook = shelfBook;
                break;
            }
        }
        if (selectBook != null) {
            module.BookSelves.remove(selectBook);
        } else {
            if (!module.BookSelves.isEmpty()) {
                selectBook = module.BookSelves.remove(0);
            }
        }
        publishShelf(module, selectBook, isFromCache);
    }

    /**
     * Both jump helpers use setValue, so, as LiveData requires, they must be called on the main
     * thread.
     */
    private void postChapterJumpWithOffset(String filepath, String chapterName, int chapterIndex, String bookId, int offset, String chapterId, boolean fromHistory) {
        ReaderLaunchParams params = new ReaderLaunchParams(filepath, chapterName, chapterIndex, null, false, bookId, chapterId, offset);
        params.history = fromHistory;
        getChapterJump().setValue(params);
    }

    private void postChapterJump(String filepath, String chapterName, int chapterIndex, String bookId, String chapterId, boolean fromHistory) {
        ReaderLaunchParams params = new ReaderLaunchParams(filepath, chapterName, chapterIndex, null, false, bookId, chapterId);
        params.history = fromHistory;
        getChapterJump().setValue(params);
    }

    /**
     * Only a status-10000 reply reaches the callback, carrying the parsed Response_1014. Other
     * statuses are silent, and network errors only show a toast.
     */
    public void loadShelfConfig(final VerifyCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(1014);

        httpHelper.newRequest().setResponseClass(Response_1014.class)
                .setUrl(url).setProtocol(1014)
                .setSigned(true)
                .setCallback(new HttpCallback<BaseData<Response_1014>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_1014> ndData) {
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess(ndData.get());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                })
                .request();
    }

    /**
     * Example: bookId 42 and fileId 7 give /download/42/7.zip, a relative path that
     * FileLocator.findCachedFile resolves.
     */
    private String buildZipPath(String bookId, String fileId) {
        String fileName = fileId;
        String folder = "/download/" + bookId;
        return folder + "/" + fileName + ".zip";
    }

    public void loadChapterPage(String bookId, int lastIndex, ReadLoadListener listener, boolean fromHistory) {
        // When offline, this returns before listener.onStart, and only onFinish is called so a
        // caller that already started loading can finish it.
        if (!NetworkChecker.isConnected(AppConfig.getContext())) {
            ToastUtil.show(AppConfig.application.getString(R.string.network_anomaly));
            if (listener != null) listener.onFinish();
            return;
        }
        // chapters are requested in pages of 100
        int page = (lastIndex / 100) + 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("ps", 100);
        params.put("pi", page);
        // lastIndex 250 gives page 3 and bookIndex 50, which is the 51st chapter of the third
        // page.
        int bookIndex = lastIndex % 100;

        RequestBuilder builder = new RequestBuilder();
        builder.putAll(params);
        String url = builder.buildUrl(1007);
        // Each page gets its own cache file, keyed by the MD5 of its URL.
        String localCacheFile = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url)));
        // onStart fires only when the device is online; ChapterPageCallback calls onFinish after
        // the reply or the error.
        if (listener != null) {
            listener.onStart();
        }
        httpHelper.newRequest()
                .setResponseClass(ContentResponse.class)
                .setUrl(url)
                .setCachePath(localCacheFile)
                .setSigned(Boolean.TRUE)
                .setProtocol(1007)
                .setCallback(new ChapterPageCallback(this, bookIndex, bookId, lastIndex, listener, fromHistory))
                .request();
    }

    /**
     * Looks in the book's download folder for the chapter's file, first under its name, then under
     * chapter.id plus .zip. A name ending in .gif is used as is; any other name gets .zip, so
     * "Ch1" becomes Ch1.zip. A hit posts the jump at once and leaves callback unused. A miss goes
     * to loadChapterFile, which reports to callback.
     */
    public void openChapter(String bookId, final ContentResponse.PandaChapterInfoForBinary chapter, int bookIndex, ChapterFileTask.ChapterLoadCallback callback, boolean fromHistory) {
        String chapterSrcFile = chapter.name;
        if (!chapterSrcFile.endsWith(".gif")) {
            chapterSrcFile += ".zip";
        }
        String parent = "/download/" + BookPathUtil.toFolderName(bookId);
        String zipName = parent + "/" + chapterSrcFile;
        String targetPath = FileLocator.findCachedFile(zipName);
        if (TextUtils.isEmpty(targetPath)) {
            zipName = parent + "/" + chapter.id + ".zip";
            targetPath = FileLocator.findCachedFile(zipName);
        }
        if (!TextUtils.isEmpty(targetPath)) {
            postChapterJump(targetPath, chapter.name, bookIndex, bookId, chapter.id, fromHistory);
        } else {
            loadChapterFile(bookId, chapter, bookIndex, callback);
        }
    }

    public MutableLiveData<List<ShelfDataWrapper>> getShelfList(){
        if(shelfList == null){
            shelfList = new MutableLiveData<>();
        }
        return shelfList;
    }

    public MutableLiveData<List<BookRecord>> getHistoryList() {
        if(historyList == null){
            historyList = new MutableLiveData<>();
        }
        return historyList;
    }

    /**
     * Starts as false, so observers get a defined select-all state before anything changes it.
     */
    public MutableLiveData<Boolean> getSelectAll(){
        if(selectAll == null){
            selectAll = new MutableLiveData<>();
            selectAll.setValue(false);
        }
        return selectAll;
    }

    public MutableLiveData<Boolean> getLangListVisible() {
        if (langListVisible == null) {
            langListVisible = new MutableLiveData<>();
        }
        return langListVisible;
    }

    public MutableLiveData<ReaderLaunchParams> getChapterJump() {
        if (chapterJump == null) {
            chapterJump = new MutableLiveData<>();
        }
        return chapterJump;
    }

    public MutableLiveData<ReportCDData> getReportData() {
        if (reportData == null) {
            reportData = new MutableLiveData<>();
        }
        return reportData;
    }

    public MutableLiveData<ShelfAdInfo> getShelfAd() {
        if (shelfAd == null) {
            shelfAd = new MutableLiveData<>();
        }
        return shelfAd;
    }

    public MutableLiveData<Response_9071> getResponse9071() {
        if (response9071 == null) {
            response9071 = new MutableLiveData<>();
        }
        return response9071;
    }

    /**
     * Every outcome posts to response9071: the data on status 10000, and null on any other status
     * or on a network error, so observers always get a reply.
     */
    public void loadResponse9071() {
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(9071);
        httpHelper.newRequest().setResponseClass(Response_9071.class)
                .setUrl(url).setProtocol(9071)
                .setSigned(true)
                .setCallback(new HttpCallback<BaseData<Response_9071>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_9071> ndData) {
                        if (ndData.StatusCode == 10000) {
                            getResponse9071().postValue(ndData.get());
                        } else {
                            getResponse9071().postValue(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        getResponse9071().postValue(null);
                    }
                })
                .request();
    }

    /**
     * Reads the shelf response saved at the same cache path that loadShelf uses, with decoding on,
     * and returns when it holds no module. isFromCache true keeps the cached ad info from being
     * posted.
     */
    public void loadShelfFromCache() {
        DbExecutor.getInstance().queryAllRecords(new DbCallback<List<BookRecord>>() {
            @Override
            public void onComplete(List<BookRecord> data) {
                if (data != null) {
                    getHistoryList().setValue(data);
                }
            }
        });
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(ProtocolCodes.BOOKSHELF);
        String shelfCacheFile = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url)));
        BaseData<BookshelfModule> shelfData = (BaseData<BookshelfModule>) HttpCacheHelper.Companion.getInstance().ofClass(BookshelfModule.class).setDecode(true).fromPath(shelfCacheFile).read();
        if (shelfData == null || shelfData.ResponseObject == null || shelfData.ResponseObject.size() <= 0) {
            return;
        }
        BookshelfModule module = shelfData.ResponseObject.get(0);
        applyShelfWithHistory(module, true);
    }


    /**
     * Picks where to start reading. A record whose filePath exists opens at its saved offset.
     * Otherwise cached zips named by chapterName and then by chapterId are tried, and failing
     * that, the catalogue page holding bookData.Index is fetched. With no record at all, that page
     * is fetched with fromHistory false.
     */
    public void openBook(BookShelfData bookData, ReadLoadListener readLoadListener) {
        if (readLoadListener != null) {
            readLoadListener.onStart();
        }
        // Stored for loadChapterFile, which may run later for this same book.
        currentBookName = bookData.Name;
        DbExecutor.getInstance().queryRecord(bookData.BookId, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord data) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.filePath) && new File(data.filePath).exists()) {
                        postChapterJumpWithOffset(data.filePath, data.chapterName, data.chapterIndex, data.bookId, (int)data.offset, data.chapterId, true);
                        if (readLoadListener != null) readLoadListener.onFinish();
                    } else {
                        // An exception from the path or file checks is logged, and the next
                        // fallback is tried.
                        String zipPath = FileLocator.findCachedFile(buildZipPath(data.bookId, data.chapterName));
                        try {
                            if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists()) {
                                postChapterJumpWithOffset(zipPath, data.chapterName, data.chapterIndex, data.bookId, (int)data.offset, data.chapterId, true);
                                if (readLoadListener != null) readLoadListener.onFinish();
                                return;
                            }
                        } catch (Throwable e) {
                            LogUtils.logError(e);
                        }
                        zipPath = FileLocator.findCachedFile(buildZipPath(data.bookId, data.chapterId));
                        try {
                            if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists()) {
                                postChapterJumpWithOffset(zipPath, data.chapterName, data.chapterIndex, data.bookId, (int)data.offset, data.chapterId, true);
                                if (readLoadListener != null)
                                    readLoadListener.onFinish();
                                return;
                            }
                        } catch (Throwable e) {
                            LogUtils.logError(e);
                        }
                        // The page fetch uses the shelf entry's Index, not the record's
                        // chapterIndex.
                        loadChapterPage(bookData.BookId, bookData.Index, readLoadListener, true);
                    }
                } else {
                    loadChapterPage(bookData.BookId, bookData.Index, readLoadListener, false);
                }
            }
        });
    }

    /**
     * Asks PreviewChapterCache for the chapter file. A non-empty path goes to callback.onSuccess;
     * a null or empty one goes to callback.onError with an empty path. With a null callback, the
     * result is dropped.
     */
    public void loadChapterFile(String bookId, final ContentResponse.PandaChapterInfoForBinary bookChapter, final int chapterIndex, final ChapterFileTask.ChapterLoadCallback callback) {
        PreviewChapterCache.fetchPreview(bookId, bookChapter.id, currentBookName, bookChapter.name, new PreviewChapterCache.PreviewCallback() {
            @Override
            public void onPreviewLoaded(String filePath) {
                if (callback != null) {
                    if (!TextUtils.isEmpty(filePath)) {
                        callback.onSuccess(filePath, bookChapter.name, chapterIndex);
                        return;
                    }
                    callback.onError("", bookChapter.name, chapterIndex);
                }
            }
        });
    }

    /**
     * Sends one bookId with type 3. Status 10000 calls onSuccess, and any other status passes the
     * server Description to onError. A network failure shows a toast and passes the
     * network_anomaly text to onError.
     */
    public synchronized void removeBookFromShelf(String bookId, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookIds", bookId);
        builder.put("type", 3);
        String url = builder.buildUrl(ProtocolCodes.REMOVE_FROM_SHELF);
        httpHelper.newRequest().setResponseClass(Void.class)
                .setUrl(url)
                .setProtocol(ProtocolCodes.REMOVE_FROM_SHELF)
                .setSigned(Boolean.TRUE)
                .setCallback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Void> ndData) {
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onError(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) callback.onError(AppConfig.application.getString(R.string.network_anomaly));
                    }
                })
                .request();
    }

    /**
     * Requests the opposite of the current push state: StateType 0 when isPush is true, 1 when it
     * is false. isPush itself is not changed here. Only status 10000 reaches the callback, the
     * Description is toasted for any status, and network errors only show a toast.
     */
    public void toggleBookPush(final BookShelfData bookData, final BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("BookIDS", bookData.BookId);
        builder.put("StateType", bookData.isPush ? 0 : 1);
        String url = builder.buildUrl(70006);
        httpHelper.newRequest().setResponseClass(Void.class)
                .setUrl(url).setProtocol(70006)
                .setSigned(true)
                .setCallback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Void> ndData) {
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                        ToastUtil.show(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                })
                .request();
    }

    /**
     * Every path through openBook and loadChapterPage ends with onFinish, including the offline
     * and failed ones.
     */
    public interface ReadLoadListener {
        void onStart();

        void onFinish();
    }

    /**
     * Handles a 1007 chapter page: the chapter at bookIndex of the page (chapter lastIndex of the
     * book) is opened from its cached file or downloaded, then posted as the chapter jump. The
     * listener hears onFinish once the page is handled.
     */
    static class ChapterPageCallback extends HttpCallback<BaseData<ContentResponse>> {
        /**
         * Held weakly so a pending request does not keep the view model alive. If it has been
         * collected, the reply opens nothing but still finishes the listener.
         */
        private final java.lang.ref.WeakReference<BookShelfViewModel> owner;
        /**
         * Position inside the fetched page, which is lastIndex % 100.
         */
        private final int bookIndex;
        private final String bookId;
        /**
         * Book-wide chapter index, passed on as the chapter index of the jump.
         */
        private final int lastIndex;
        private final ReadLoadListener listener;
        private final boolean fromHistory;

        ChapterPageCallback(BookShelfViewModel viewModel, int bookIndex, String bookId, int lastIndex, ReadLoadListener listener, boolean fromHistory) {
            this.owner = new java.lang.ref.WeakReference<>(viewModel);
            this.bookIndex = bookIndex;
            this.bookId = bookId;
            this.lastIndex = lastIndex;
            this.listener = listener;
            this.fromHistory = fromHistory;
        }

        @Override
        public void onPulled(@Nullable BaseData<ContentResponse> ndData) {
            final BookShelfViewModel viewModel = owner.get();
            ContentResponse page = ndData != null && ndData.StatusCode == 10000 ? ndData.get() : null;
            // bookIndex must fall inside the returned list. For example, a last page of 30
            // chapters cannot serve bookIndex 50, and then only the Description, if any, is
            // toasted.
            if (viewModel != null && page != null && page.pandanotes != null && bookIndex < page.pandanotes.size()) {
                final ContentResponse.PandaChapterInfoForBinary chapter = page.pandanotes.get(bookIndex);
                viewModel.openChapter(bookId, chapter, lastIndex, new ChapterFileTask.ChapterLoadCallback() {
                    @Override
                    public void onSuccess(String filePath, String chapterName, int chapterIndex) {
                        viewModel.postChapterJump(filePath, chapterName, chapterIndex, bookId, chapter.id, fromHistory);
                    }

                    @Override
                    public void onError(String filePath, String chapterName, int chapterIndex) {
                        super.onError(filePath, chapterName, chapterIndex);
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                }, fromHistory);
            } else if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
                ToastUtil.show(ndData.Description);
            }
            // onFinish runs once openChapter returns, whether or not a chapter was opened.
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onError(int errorCode, @Nullable Throwable t) {
            ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Builds the rows: a header row (clientType 3) first, then every book as clientType 0 in shelf
     * order with topBook in front, then an add row whose BookShelfData has isAddType set. Example:
     * topBook C and BookSelves [A,B] give header, C, A, B, add. The list is posted to both this
     * view model and ShelfRepository.shelfData.
     */
    private void publishShelf(BookshelfModule module, BookShelfData topBook, boolean isFromCache) {
        List<ShelfDataWrapper> shelfList = new ArrayList<>();
        if (topBook != null) {
            // topBook is inserted into module.BookSelves itself, so the module's list changes too.
            module.BookSelves.add(0, topBook);
        }
        for (BookShelfData shelfBook : module.BookSelves) {
            ShelfDataWrapper wrapper = new ShelfDataWrapper();
            wrapper.bookShelfData = shelfBook;
            wrapper.clientType = 0;
            shelfList.add(wrapper);
        }
        ShelfDataWrapper addWrapper = new ShelfDataWrapper();
        addWrapper.bookShelfData = new BookShelfData();
        addWrapper.bookShelfData.isAddType = true;
        addWrapper.clientType = 0;
        shelfList.add(addWrapper);
        ShelfDataWrapper headerWrapper = new ShelfDataWrapper();
        headerWrapper.clientType = 3;
        shelfList.add(0, headerWrapper);
        getShelfList().postValue(shelfList);
        ShelfRepository.shelfData.postValue(shelfList);
        // Cached data posts no ad; only a network shelf does.
        if (!isFromCache) {
            getShelfAd().postValue(module.shelfAdInfo);
        }
    }
}
