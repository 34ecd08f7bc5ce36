/*
 * Fetches and caches the readable text of one chapter for the reader. That text is either preview
 * lines written as a .txt file or the full chapter downloaded as a zip and unpacked. loadPreview
 * looks the chapter up in the view model, retrying on the activity's decor view until the chapter
 * list is there. showPreview then runs fetchPreviewAsync, which calls loadPreviewData on
 * NetExecutor under the shared syncLock and hands the resulting path, or "", to the activity on
 * the main thread. Files live under a preview root, then a storage dir, then a per-book dir. A
 * per-account cache time kept in PreferenceHelper decides which cached preview responses are still
 * fresh, and updateCacheTime and saveRelateCoin move it forward.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.Response20018Wrapper;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.DirNameUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.ChapterZipUtil;
import com.tormelin.common.UrlHelper;
import com.tormelin.common.record.RecordManager;
import com.tormelin.extend.DownResponseData;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.JsonResolver;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import bookchapter.BookChapterCache;
import bookchapter.ChapterData;
import files.FileUtils;

public class PreviewChapterCache {
    /**
     * The three states are distinct single bits.
     */
    public final static int STATE_PREVIEW = 1;
    public final static int STATE_FULL = 1 << 2;
    public final static int STATE_LOCKED = 1 << 1;

    /**
     * Protocol id of the preview request; loadPreviewData caches its response beside the chapter,
     * using the _20018.nd suffix.
     */
    public static final int REQUEST_PREVIEW = 20018;
    private static final String PREVIEW_ND_SUFFIX = "_20018.nd";

    public static final int REQUEST_CHAPTER_DOWNLOAD = 20002;
    /**
     * Names chapter .nd paths; deleteChapterCache swaps it for .txt to find the text file beside
     * the .nd file.
     */
    private static final String CHAPTER_ND_SUFFIX = "_20002.nd";
    public static final String PREVIEW_DIR_NAME = "preview";
    private static final String TXT_SUFFIX = ".txt";

    public interface PreviewCallback {
        void onPreviewLoaded(String filePath);
    }

    /**
     * The stored key gets "_" plus the account, or "0" with no user, so each account has its own
     * cache time.
     */
    public static final String KEY_CACHE_AVAILABLE_TIME = "PREVIEW_CACHE_AVAILABLE_TIME";
    private static final String KEY_PREVIEW_RELATE_COIN = "PREVIEW_PREVIEW_RELATE_COIN";

    /**
     * Every fetchPreviewAsync task synchronizes on this one object, so only one loadPreviewData
     * runs at a time even when NetExecutor runs tasks side by side.
     */
    private static Object syncLock = new Object();

    /**
     * Stores the current time in milliseconds but cut to whole seconds; for example, 123456 ms
     * becomes 123 s and is stored as 123000. Cached preview files modified before the stored value
     * are no longer read from the cache.
     */
    public static void updateCacheTime() {
        String key = getCacheTimeKey();
        long nowSeconds = System.currentTimeMillis() / 1000;
        PreferenceHelper.getInstance().putLong(key, nowSeconds * 1000);
    }

    /**
     * Remembers the user's balances as "money_giftMoney"; for example, 30 and 5 give "30_5". If a
     * previous record exists and differs, such as "20_5", the cache time moves forward, so
     * previews fetched under the old balances are fetched again. The very first record, made when
     * nothing is stored yet, does not move it.
     */
    public static void saveRelateCoin(int money, int giftMoney) {
        UserInfoData data = UserManager.getInstance().getUserInfo();
        String key = KEY_PREVIEW_RELATE_COIN + "_" + (data == null ? "0" : data.account);
        String lastRecord = PreferenceHelper.getInstance().getString(key, "");
        String formattedMoney = money + "_" + giftMoney;
        if (!StringUtil.isEmpty(lastRecord) && !formattedMoney.equals(lastRecord)) {
            updateCacheTime();
        }
        PreferenceHelper.getInstance().putString(key, formattedMoney);
    }

    /**
     * Writes the text to <book dir>/<formatted chapter>.txt and returns that path. When lines is
     * empty, the chapter name itself is written as the file's text.
     */
    public static String cacheTextChapter(String bookName, String chapterName, String lines) {

        String cachePath = getBookCacheDir(bookName) + BookPathUtil.formatPath(chapterName) + TXT_SUFFIX;
        if (!TextUtils.isEmpty(lines)) {
            chapterName = lines;
        }

        File cacheFile = new File(cachePath);
        // The file is rewritten when it is missing, when its byte length differs from the text's
        // char count, or when its modified time cannot be set. Because of short-circuit
        // evaluation, setLastModified runs only for an existing file of matching length, and when
        // it succeeds the file just gets a fresh time instead of being rewritten.
        if (!cacheFile.exists() || cacheFile.length() != chapterName.length() || !cacheFile.setLastModified(System.currentTimeMillis())) {
            FileUtils.writeText(chapterName, cachePath);
        }
        return cachePath;
    }

    /**
     * Package-private accessor for the lock that fetchPreviewAsync synchronizes on.
     */
    static Object getSyncLock() {
        return syncLock;
    }

    /**
     * Target of the scheduled retries; it re-enters loadChapterPreview with the lowered count.
     */
    static void loadPreviewWithRetry(int tryCount, final String bookId, final int chapterIndex, final ReadChapterViewModel readViewModel, final TextViewerActivity activity) {
        loadChapterPreview(tryCount, bookId, chapterIndex, readViewModel, activity);
    }

    /**
     * With ignoreCache true, the cached preview file is skipped and the server is always asked.
     */
    static String fetchPreviewFile(final String bookName, final String chapterName, final String bookId, final String chapterId, boolean ignoreCache) {
        return loadPreviewData(bookName, chapterName, bookId, chapterId, ignoreCache);
    }

    /**
     * @param bookId        书本bookId
     * @param chapterIndex  目标章节position
     */
    private static void loadChapterPreview(final int tryCount, final String bookId, final int chapterIndex, final ReadChapterViewModel readViewModel, final TextViewerActivity activity) {
        //使用上次请求的chapters
        BookChapterCache cache = readViewModel.getChapters().getValue();
        // The chapter list comes from the view model's LiveData and may not be loaded yet. A
        // missing list and a missing chapter at chapterIndex both schedule another try instead of
        // failing.
        if (cache == null) {
            scheduleRetry(tryCount, bookId, chapterIndex, readViewModel, activity);
            return;
        }

        ChapterData previewChapter = cache.getChapter(chapterIndex);

        if (previewChapter == null) {
            scheduleRetry(tryCount, bookId, chapterIndex, readViewModel, activity);
            return;
        }

        // Reached only once the chapter is found; when the tries run out, nothing is shown and no
        // callback runs.
        showPreview(bookId, previewChapter, readViewModel, activity);
    }

    /**
     * Deletes the book's whole preview directory. When bookName is empty or the text "null", the
     * parent of the computed path is deleted instead of the path itself.
     */
    public static void deleteBookCache(String bookName) {
        String previewDir = getBookCacheDir(bookName);
        if (!TextUtils.isEmpty(bookName) && !bookName.equalsIgnoreCase("null")) {
            File file = new File(previewDir);
            FileUtils.deleteFile(file);
        } else {
            File file = new File(previewDir).getParentFile();
            FileUtils.deleteFile(file);
        }
    }

    /**
     * Removes the entire preview root, including every storage dir and book dir below it.
     */
    public static void clearPreviewCache() {
        String previewDir = getPreviewRootDir();
        File previewRoot = new File(previewDir);
        FileUtils.deleteFile(previewRoot);
    }

    /**
     * Deletes the chapter's .nd file and the .txt file beside it, whose path is the .nd path with
     * the suffix swapped. The results of delete() are not checked, so files that do not exist are
     * simply passed over.
     */
    public static void deleteChapterCache(String book, String chapter) {
        String nd_file_path = getChapterNdPath(book, chapter);
        File nd_file = new File(nd_file_path);
        nd_file.delete();

        File txt_file = new File(nd_file_path.replace(CHAPTER_ND_SUFFIX, TXT_SUFFIX));
        txt_file.delete();
    }

    /**
     * Errors from the delete are logged, not thrown.
     */
    public static void deleteChapterPreview(String bookName, String chapterName) {
        String previewPath = getPreviewNdPath(bookName, chapterName);
        if (previewPath != null) {
            try {
                File file = new File(previewPath);
                file.delete();
            } catch (Throwable e) {
                LogUtil.printError(e);
            }
        }
    }

    /**
     * Posts the next try 800 ms later on the activity's decor view, so it runs on the main thread;
     * a count of 0 or no activity ends the chain. Starting from loadPreview, the counts 5, 4, 3,
     * 2, 1 and 0 give up to six lookups spread over about 4 seconds.
     */
    private static void scheduleRetry(final int tryCount, final String bookId, final int chapterIndex, final ReadChapterViewModel readViewModel, final TextViewerActivity activity) {
        if (tryCount <= 0 || activity == null)
            return;

        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPreviewWithRetry(tryCount - 1, bookId, chapterIndex, readViewModel, activity);
            }
        }, 800);

    }

    @NonNull
    private static String getBookCacheDir(String bookName) {
        return getPreviewRootDir()
                + getStorageDir()
                + BookPathUtil.formatPath(bookName) + File.separator;
    }

    /**
     * The path is relative; loadPreviewData turns it into a full path with StorageUtil.getFullPath
     * for the download and passes the relative form to ChapterZipUtil.
     */
    public static String getChapterZipPath(String bookId, String chapterId) {
        String dirPath = "/download/" + BookPathUtil.formatPath(bookId);
        return dirPath + "/" + chapterId + ".zip";
    }

    public static String getChapterNdPath(String bookName, String chapterName) {
        return getBookCacheDir(bookName)
                + BookPathUtil.formatPath(chapterName)
                + CHAPTER_ND_SUFFIX;
    }

    /**
     * Only paths ending in .txt are mapped; for example, "/p/ch1.txt" becomes "/p/ch1_20002.nd",
     * and any other path gives "". String.replace swaps every ".txt" in the path, not only the
     * final one.
     */
    public static String toChapterNdPath(String filePath) {
        if (!filePath.endsWith(TXT_SUFFIX)) {
            return "";
        }
        return filePath.replace(TXT_SUFFIX, CHAPTER_ND_SUFFIX);
    }

    /**
     * "0" stands in for the account when no user info is present.
     */
    private static String getCacheTimeKey() {
        UserInfoData data = UserManager.getInstance().getUserInfo();
        String key = KEY_CACHE_AVAILABLE_TIME + "_" + (data == null ? "0" : data.account);
        return key;
    }

    /**
     * Returns 0 when nothing was stored, and then every existing cached file passes the freshness
     * test.
     */
    public static long getCacheTime() {
        String key = getCacheTimeKey();
        long available_time = PreferenceHelper.getInstance().getLong(key, 0);
        return available_time;
    }

    private static String getPreviewRootDir() {
        return StorageUtil.getInstance().getRootPath()
                + File.separator + PREVIEW_DIR_NAME
                + File.separator;
    }

    public static String getPreviewNdPath(String book, String chapter) {
        return getBookCacheDir(book)
                + BookPathUtil.formatPath(chapter)
                + PREVIEW_ND_SUFFIX;
    }

    /**
     * Same mapping as toChapterNdPath, but to the _20018.nd preview suffix.
     */
    public static String toPreviewNdPath(String filePath) {
        if (!filePath.endsWith(TXT_SUFFIX)) {
            return "";
        }
        return filePath.replace(TXT_SUFFIX, PREVIEW_ND_SUFFIX);
    }

    public static String getStorageDir() {
        return DirNameUtil.getDirName() + File.separator;
    }

    /**
     * This is a substring test, so the preview root may appear anywhere in the path.
     * isInBookCacheDir below instead requires the root plus the storage dir as a prefix, and it
     * returns false for null or empty input.
     */
    public static boolean isInPreviewDir(String filePath) {
        String previewDir = getPreviewRootDir();
        return filePath.contains(previewDir);
    }

    public static boolean isInBookCacheDir(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        String previewDir = getPreviewRootDir();
        return filePath.startsWith(previewDir + getStorageDir());
    }

    /**
     * Returns the path of a readable chapter file, or "" on any failure. It first tries the cached
     * preview response, when allowed and fresh, and otherwise asks the server. From that response
     * it either writes a text file of preview lines or downloads and unzips the full chapter.
     */
    private static String loadPreviewData(String bookName, String chapterName, String bookId, String chapterId, boolean ignoreCache) {
        Response20018Wrapper wrapper = null;
        String cachedPath = getPreviewNdPath(bookName, chapterName);
        if (!ignoreCache && !TextUtils.isEmpty(cachedPath)) {
            File oldFile = new File(cachedPath);
            if (oldFile.exists()) {
                String key = getCacheTimeKey();
                long limitTime = PreferenceHelper.getInstance().getLong(key, 0);
                // A cached response counts only if the file was modified at or after the account's
                // cache time. Read errors are swallowed and leave wrapper null, which falls
                // through to the server request.
                if (oldFile.lastModified() >= limitTime) {
                    try {
                        wrapper = HttpCacheHelper.Companion.getClient().setDataClass(Response20018Wrapper.class).setResolverClass(JsonResolver.class).setSync(true).setFilePath(cachedPath).get();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // This branch is also taken when the cached response carried a status other than 10000.
        // The server request is given the same cachedPath that was read above. Its exceptions are
        // swallowed, which leaves wrapper as it was.
        if (wrapper == null || wrapper.StatusCode != 10000) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("BookId", bookId);
            params.put("ChapterId", chapterId);
            String url = UrlHelper.buildUrl(PreviewChapterCache.REQUEST_PREVIEW, params);
            try {
                wrapper = HttpHelper.Companion.getClient().newBuilder()
                        .setDataClass(Response20018Wrapper.class)
                        .setUrl(url)
                        .setTag(REQUEST_PREVIEW)
                        .setFilePath(cachedPath)
                        .setForcePull(true)
                        .setSynSave(true)
                        .setResolverClass(JsonResolver.class)
                        .setSync(true)
                        .get();
            } catch (Exception e) {
            }
        }

        if (wrapper != null && wrapper.StatusCode == 10000) {
            try {
                // An empty ResponseObject list throws here, and the outer catch turns that into
                // "".
                Action_20018_Response previewData = wrapper.ResponseObject.get(0);
                if (previewData == null) return "";
                // Since && binds tighter than ||, the text branch below is taken when the chapter
                // is not bought and has a shortage notice, or whenever downloadUrl is empty,
                // bought or not.
                saveRelateCoin(previewData.money, previewData.giftMoney);
                // not bought or nothing to download: cache the preview lines as a text chapter
                if (!previewData.hasBought && previewData.forAmountNotEnough != null || TextUtils.isEmpty(previewData.downloadUrl)) {
                    String lines = previewData.forAmountNotEnough == null ? null : previewData.forAmountNotEnough.fewLines;
                    // With no preview lines, the chapter name is passed as the text, and
                    // cacheTextChapter writes it as the file's content.
                    return cacheTextChapter(bookName, chapterName, (TextUtils.isEmpty(lines) ? chapterName : lines));
                }
                try {
                    String zipPath = PreviewChapterCache.getChapterZipPath(bookId, chapterId);
                    String filePath = StorageUtil.getFullPath(zipPath);
                    DownResponseData d = HttpHelper.Companion.getClient().newBuilder()
                            .setDataClass(String.class)
                            .setUrl(previewData.downloadUrl)
                            .setFilePath(BookPathUtil.formatPath(filePath))
                            .setResumable(false)
                            .setSync(true)
                            .downLoad();
                    // Only after a successful download is the book's preview dir deleted; the zip
                    // is then unpacked and the unzip result returned. An unsuccessful download
                    // falls through to "".
                    if (d != null && d.isSuccessFlag()) {
                        deleteBookCache(bookName);
                        return ChapterZipUtil.unzipChapter(zipPath, chapterName);
                    }
                } catch (Throwable ERROR) {
                    // Any throw during the download or the unzip is reported as a
                    // ChapterParseError event carrying the stack trace, the download URL and the
                    // chapter id. Errors while reporting are only logged.
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("bizChapterId", chapterId);
                        String log = Log.getStackTraceString(ERROR);
                        AnalyticsReporter.reportBizEvent("ChapterParseError", log, previewData.downloadUrl, RecordManager.getInstance().getCurrentRecord(), "", map);
                    } catch (Throwable ignore) {
                        LogUtils.logThrowable(ignore);
                    }
                }
            } catch (Throwable e) {
                LogUtils.logThrowable(e);
            }
        }
        return "";
    }

    public static void loadPreview(String bookId, int chapterIndex, ReadChapterViewModel readViewModel, final TextViewerActivity activity) {
        loadChapterPreview(5, bookId, chapterIndex, readViewModel, activity);
    }

    /**
     * Reads from the cache when it is fresh, whereas showPreview passes ignoreCache true.
     */
    public static void fetchPreview(final String bookId, final String chapterId, final String bookName, final String chapterName, final PreviewCallback onPreviewRead) {
        fetchPreviewAsync(bookId, chapterId, bookName, chapterName, onPreviewRead, false);
    }

    /**
     * The work runs on NetExecutor, and onPostExecute delivers the path, or "" on failure, on the
     * main thread. A null callback is allowed.
     */
    public static void fetchPreviewAsync(final String bookId, final String chapterId, final String bookName, final String chapterName, final PreviewCallback callback, final boolean ignoreCache) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                synchronized (getSyncLock()) {
                    return fetchPreviewFile(bookName, chapterName, bookId, chapterId, ignoreCache);
                }
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                if (callback != null) {
                    callback.onPreviewLoaded(filePath);
                }
            }
        }.executeOnExecutor(NetExecutor.getExecutor());
    }

    /**
     * showWait here is paired with hideWait in the callback. The callback then opens the file and
     * resumes downloading, whatever path it receives, including "".
     */
    private static void showPreview(String bookId, ChapterData chapterData, ReadChapterViewModel readChapterViewModel, final TextViewerActivity baseActivity) {

        if (baseActivity != null)
            baseActivity.showWait();

        PreviewChapterCache.PreviewCallback callback = new PreviewChapterCache.PreviewCallback() {
            @Override
            public void onPreviewLoaded(String filePath) {
                if (baseActivity != null) {
                    baseActivity.hideWait();
                    baseActivity.openPreviewFile(filePath);
                    baseActivity.resumeDownload();
                }
            }
        };

        // Always bypasses the cached preview response.
        PreviewChapterCache.fetchPreviewAsync(bookId, chapterData.chapter.id, readChapterViewModel.getBookName(), chapterData.chapter.name, callback, true);
    }
}
