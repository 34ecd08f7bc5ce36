/*
 * Fetches a book's chapter list (request 1007) on a background thread and hands it, on the main
 * thread, to every listener waiting in one static queue. It also keeps a comma-separated id list
 * in the "read" preferences for auto-buy, and finds usable cached chapter files. downloadChapter
 * reads the list cached for the book and sends its md5. It then delivers the new list, the cached
 * one, or nothing. Each outcome ends by clearing the queue on the main thread, so listeners queued
 * by overlapping calls are served by whichever call finishes first.
 */
package com.tormelin.common;

import android.text.TextUtils;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.FileCopyUtils;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.kotlin.KotlinUtils;
import com.tormelin.net.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import files.FileUtils;
import request.RequestBuilder;
import prefs.PreferenceStore;
import app.net.response.ProgressListener;

public class ChapterDownloader {
    /**
     * Listeners are added on the caller's thread in downloadChapter, and are read and cleared
     * inside main-thread posts.
     */
    private static ArrayList<ChapterLoadedListener> pendingCallbacks = new ArrayList<>();

    /**
     * 1、兼容 1.txt 和 1.zip
     * 2、校验损坏的文件
     */
    public static String findCachedFile(String filePath) {
        // A .zip path is checked only through its .txt counterpart, so book/12.zip becomes
        // book/12.txt; the zip itself is never returned. replace changes every ".zip" in the path,
        // not only the suffix.
        if (filePath.endsWith(".zip")) {//zip  包的兼容逻辑
            String txtPath = filePath.replace(".zip", ".txt");
            File file = new File(StorageUtil.toAbsolutePath(txtPath));
            if (file.exists()) {
                // A file that ClickUtils.isBroken rejects is deleted and null is returned, so
                // callers download it again instead of reading it.
                if (ClickUtils.isBroken(file)) {
                    file.delete();
                    return null;
                }
                return file.getAbsolutePath();
            }
        } else {
            File file = new File(StorageUtil.toAbsolutePath(filePath));
            if (file.exists()) {
                if (ClickUtils.isBroken(file)) {
                    file.delete();
                    return null;
                }
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    public static void downloadChapter(String bookId, int from, int bufferCount, ChapterLoadedListener listener, boolean reportPlayDuration) {
        // Nothing is queued for an empty id or a null listener, so such a call gets no callback.
        if (TextUtils.isEmpty(bookId) || listener == null) {
            return;
        }
        // The queue is shared across books, so a request for another book that posts first calls
        // this listener with that book's id and response, then clears it.
        pendingCallbacks.add(listener);
        KotlinUtils.INSTANCE.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Per-book cache at the absolute form of /temp/1007_data_json_<bookId>.dat; it is
                // read here and overwritten below when new content arrives.
                String cachePath = StorageUtil.toAbsolutePath(String.format("/temp/%1$s.dat", ("1007_data_json_" + bookId)));
                //读取到本地的数据
                BaseData<ContentResponse> result = HttpCacheHelper.Companion.getINSTANCE()
                        .setDataClass(ContentResponse.class)
                        .setUseCache(true)
                        .setFilePath(cachePath)
                        .get();
                //尝试采用md5 的方式
                ContentResponse cachedResponse = result != null ? result.get() : null;
                // The md5 is sent only when the cached list is non-empty; otherwise recordmd5 goes
                // out as the empty string.
                String recordmd5 = cachedResponse != null && cachedResponse.pandanotes != null && !cachedResponse.pandanotes.isEmpty() ? cachedResponse.md5 : "";
                RequestBuilder builder = new RequestBuilder();
                builder.put("BookId", bookId);
                // bufferCount is sent as ps, and from as pi.
                builder.put("ps", bufferCount);
                builder.put("pi", from);
                builder.put("recordmd5", recordmd5);//有缓存的情况下

                String url = builder.build(1007);

                // The download file is named by the md5 hex of the full url, so each distinct set
                // of parameters gets its own file.
                String downLoadPath = StorageUtil.toAbsolutePath(String.format("/temp/%1$s.dat", Md5Util.md5Hex(url)));
                // setSync(true) makes get() block this background thread and return the parsed
                // reply directly.
                BaseData<ContentResponse> downloaded = HttpHelper.Companion.getClient()
                        .newBuilder()
                        .setDataClass(ContentResponse.class)
                        .setUrl(url)
                        .setTag(1007)
                        .setFilePath(downLoadPath)
                        .setForcePull(true)
                        .setSync(true)
                        .setProgressListener(new ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                                // Progress events go to analytics only when the caller asked for
                                // it with reportPlayDuration.
                                if (reportPlayDuration) {
                                    AnalyticsReporter.reportPlayDuration(60000013L, 8, progress);
                                }
                            }

                            @Override
                            public void onStart(long total) {

                            }
                        })
                        .get();
                ContentResponse response = downloaded != null ? downloaded.get() : null;

                if (response != null) {
                    // A non-empty list is new content: the per-book cache is replaced with the
                    // downloaded file, so the next call sends this reply's md5.
                    if (response.pandanotes != null && !response.pandanotes.isEmpty()) {
                        File oldFile = new File(cachePath);
                        if (oldFile.exists()) {
                            FileUtils.deleteFile(oldFile);
                        }
                        try {
                            FileCopyUtils.copyFile(new File(downLoadPath), oldFile);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // If the copy fails, listeners still get the downloaded response and
                            // the queue is cleared.
                            notifyPending(bookId, response);
                            return;
                        }
                        ThreadHelper.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                for (ChapterLoadedListener listener : pendingCallbacks) {
                                    if (listener != null) {
                                        listener.onChapterLoaded(bookId, response);
                                    }
                                }
                                pendingCallbacks.clear();
                            }
                        });
                    } else {//获取到了数据，但是列表为空这个就是没有多更加内容了，这个时候就以本地数据为准
                        // An empty list means nothing newer. Listeners get the cached list, or,
                        // when that is empty too, are cleared without a call.
                        ThreadHelper.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (cachedResponse != null && cachedResponse.pandanotes != null && !cachedResponse.pandanotes.isEmpty()) {
                                    //以前的数据
                                    for (ChapterLoadedListener listener : pendingCallbacks) {
                                        listener.onChapterLoaded(bookId, cachedResponse);
                                    }
                                }
                                pendingCallbacks.clear();
                            }
                        });
                    }
                } else {
                    // No reply at all (null result or null body), so the code falls back to the
                    // cached response through the same non-empty check.
                    notifyPending(bookId, cachedResponse);
                }
            }
        });
    }

    /**
     * Listeners are called only for a non-empty list, but the queue is cleared either way, so an
     * empty or null response drops them.
     */
    private static void notifyPending(String bookId, ContentResponse response) {
        ThreadHelper.postToMain(new Runnable() {
            @Override
            public void run() {
                if (response != null && response.pandanotes != null && !response.pandanotes.isEmpty()) {
                    for (ChapterLoadedListener listener : pendingCallbacks) {
                        if (listener != null) {
                            listener.onChapterLoaded(bookId, response);
                        }
                    }
                }
                pendingCallbacks.clear();
            }
        });
    }

    /**
     * Returns the live queue, not a copy, so changes made through it affect pending deliveries.
     */
    static ArrayList getPendingCallbacks() {
        return pendingCallbacks;
    }

    private static String getBoughtBookIds() {
        // Mode 0 is Context.MODE_PRIVATE, and an unset key gives "".
        return PreferenceStore.INSTANCE.getSharedPreferences("read", 0).getString("buy_no_hint", "");
    }

    /**
     * Appends "," plus the id without checking for duplicates: "" becomes ",42", then ",42,7".
     */
    public static void markBookBought(String bookId) {
        StringBuffer buffer = new StringBuffer(getBoughtBookIds());
        buffer.append(",");
        buffer.append(bookId);
        PreferenceStore.INSTANCE.getSharedPreferences("read", 0).edit().putString("buy_no_hint", buffer.toString()).apply();
    }

    public static boolean isBookNotBought(String bookId) {
        String ids = getBoughtBookIds();
        // Exact, case-sensitive match on the split list: ",42,7" splits to ["", "42", "7"], so
        // "42" counts as bought and the method returns false.
        return !Arrays.asList(ids.split(",")).contains(bookId);
    }

    /**
     * Rebuilds the list, skipping empty entries and ids equal to bookId ignoring case. A comma
     * follows each kept id except the last element of the old list, so removing the last id leaves
     * a trailing comma: "42,7,9" without "9" becomes "42,7,", which split reads back as ["42",
     * "7"].
     */
    public static void unmarkBookBought(String bookId) {
        StringBuffer buffer = new StringBuffer();
        List<String> bookIds = Arrays.asList(getBoughtBookIds().split(","));
        for (int i = 0; i < bookIds.size(); i++) {
            String id = bookIds.get(i);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (!id.equalsIgnoreCase(bookId)) {
                buffer.append(id);
                if (i != bookIds.size() - 1) {
                    buffer.append(",");
                }
            }
        }
        PreferenceStore.INSTANCE.getSharedPreferences("read", 0).edit().putString("buy_no_hint", buffer.toString()).apply();
    }

    public interface ChapterLoadedListener {
        void onChapterLoaded(String bookId, ContentResponse response);
    }

    /**
     * Turns on auto-buy (buy without the tip) for the book; the id is added only once.
     */
    public static void enableAutoBuy(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Checking first keeps markBookBought from appending the same id twice.
        if (isBookNotBought(bookId)) {
            markBookBought(bookId);
        }
    }

    /**
     * Turns auto-buy off again for the book.
     */
    public static void disableAutoBuy(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        unmarkBookBought(bookId);
    }

    /**
     * A chapter load callback for buy-and-download requests, which can also end with the server
     * saying the balance is too low.
     */
    public static abstract class Callback extends ChapterFileTask.ChapterLoadCallback {
        /**
         * The chapter could not be bought for lack of balance. Nothing was written, so the default
         * does nothing; subclasses open the recharge screen.
         */
        public void onNeedRecharge(String filePath) {
        }
    }
}
