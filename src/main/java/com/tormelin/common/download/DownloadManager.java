package com.tormelin.common.download;

import android.os.AsyncTask;

import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ChapterFileTask;

/** Starts chapter downloads (see ChapterFileTask) on the background pool. */
public class DownloadManager {

    public static ChapterFileTask downloadChapter(String url, String filePath, String chapterName, int chapterIndex,
            boolean deCompressZip, boolean isAbsolute, ChapterFileTask.ChapterLoadCallback callback) {
        ChapterFileTask task = new ChapterFileTask(url, filePath, chapterName, chapterIndex, deCompressZip, isAbsolute);
        task.setCallback(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * As above, with the book and chapter ids added to the error reports of the download
     * (bizBookId, bizChapterId).
     */
    public static ChapterFileTask downloadChapter(String url, String filePath, String chapterName, int chapterIndex,
            boolean deCompressZip, boolean isAbsolute, ChapterFileTask.ChapterLoadCallback callback,
            String bookId, String chapterId) {
        ChapterFileTask task = new ChapterFileTask(url, filePath, chapterName, chapterIndex, deCompressZip, isAbsolute);
        task.setCallback(callback);
        task.putAnalyticsParam("bizBookId", bookId);
        task.putAnalyticsParam("bizChapterId", chapterId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Makes the chapter at path available: a web address is downloaded into the storage's temp
     * folder, a stored path is looked up in the cache. A missing file ends in onError.
     */
    public static void download(String path, int chapterIndex, ChapterFileTask.ChapterLoadCallback callback) {
        if (path != null && path.startsWith("http")) {
            String local = String.format("/temp/%1$s.zip", Integer.toHexString(path.hashCode()));
            downloadChapter(path, local, "", chapterIndex, true, false, callback);
            return;
        }
        String cached = path == null ? null : ChapterDownloader.findCachedFile(path);
        if (cached != null) {
            callback.onSuccess(cached, "", chapterIndex);
        } else {
            callback.onError(path, "", chapterIndex);
        }
    }
}
