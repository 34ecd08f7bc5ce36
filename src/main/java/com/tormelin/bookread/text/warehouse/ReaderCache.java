/*
 * Keeps parsed chapter readers (ChapterParagraph) per chapter for a short time, so a chapter
 * reopened soon after is not parsed again. A worker hands a reader in with cacheReader, which
 * schedules its release on the main-thread handler 15 seconds later. takeReader cancels that
 * release and removes the reader, so the caller then owns it. When no usable reader is cached,
 * takeReader builds one from a "_temp" copy of the chapter file and applies the chapter's ad and
 * author configuration. Map access is synchronized on the map, since the handler runs on the main
 * thread and the other calls run on workers.
 */
package com.tormelin.bookread.text.warehouse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.WorkerThread;

import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.ChapterReaderBuilder;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.commonlib.utils.FileUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReaderCache {
    private static final long RELEASE_DELAY_MS = 1000 * 15;
    private static final int MSG_RELEASE_READER = 33;
    public static final boolean DEBUG_MODE = false;
    public Map<BookChapterInfo, ChapterParagraph> readerCache = new HashMap<>();
    public Map<BookChapterInfo, Integer> chapterOrder = new HashMap<>();

    /**
     * Runs on the main looper; a release message carries its chapter as obj. The reader is removed
     * under the lock but released outside it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object chapter = msg.obj;
            if (what == MSG_RELEASE_READER) {
                ChapterParagraph pageTxtReader = null;
                synchronized (readerCache) {
                    pageTxtReader = readerCache.remove(chapter);
                }
                releaseReader(pageTxtReader);
            }
        }
    };

    private void releaseReader(ChapterParagraph pageTxtReader) {
        if (pageTxtReader != null) {
            pageTxtReader.release();
        }
    }

    /**
     * For preview chapters only the preview is configured. Otherwise ads are turned off, and the
     * author words, response data, chapter end ad and del-ad data are set before build. Any
     * exception is logged and swallowed, so the reader is still used without this configuration.
     */
    private void applyAdConfig(BookChapterInfo chapterInfo, ChapterParagraph pageTxtReader) {
        try {
            ChapterReaderBuilder pr = pageTxtReader.getChapterPaging();
            if (chapterInfo.hasPreview()) {
                pr.withPreview(chapterInfo);
            } else {
                pr.setShowAd(false);

                // 配置
                pr.setAuthorInfo(chapterInfo.authorWord, chapterInfo.links);
                pr.setResponse(chapterInfo.response9085Data);
                pr.setChapterEndAd(chapterInfo.getChapterEndAdvertiseParaData());
                pr.setDelAd(chapterInfo.chapterEndDelAd);
            }
            pr.build();
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Cancels every pending release and empties the map under the lock through a snapshot. The
     * readers are then released on a NetExecutor thread so the caller is not blocked.
     */
    public void releaseAll() {
        handler.removeMessages(MSG_RELEASE_READER);
        final Map<BookChapterInfo, ChapterParagraph> snapshot = new HashMap<BookChapterInfo, ChapterParagraph>();
        synchronized (readerCache) {
            // should clear the cached reader
            snapshot.putAll(readerCache);
            readerCache.clear();
        }
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (ChapterParagraph r : snapshot.values()) {
                    releaseReader(r);
                }
                snapshot.clear();
            }
        });
    }

    @WorkerThread
    public void cacheReader(BookChapterInfo chapterInfo, ChapterParagraph pageTxtReader) {
        synchronized (readerCache) {
            readerCache.put(chapterInfo, pageTxtReader);
        }
        // Handler matches obj by identity, so a release already pending for this same chapter
        // object is dropped and the 15 second delay starts again.
        handler.removeMessages(MSG_RELEASE_READER, chapterInfo);
        Message msg = handler.obtainMessage();
        msg.what = MSG_RELEASE_READER;
        msg.obj = chapterInfo;
        handler.sendMessageDelayed(msg, RELEASE_DELAY_MS);
    }

    @WorkerThread
    public ChapterParagraph takeReader(BookChapterInfo chapterInfo) throws IOException {
        handler.removeMessages(MSG_RELEASE_READER, chapterInfo);
        ChapterParagraph pageTxtReader;

        synchronized (readerCache) {
            pageTxtReader = readerCache.remove(chapterInfo);
        }
        if (pageTxtReader != null) {
            String fileName = pageTxtReader.getFileName();
            // A cached reader is reused only if its file name is non-empty, the file still exists
            // and the name contains the chapter name; otherwise it is released and a new one is
            // built.
            boolean shouldReload = StringUtil.isEmpty(fileName)
                    || !new File(fileName).exists()
                    || !fileName.contains(chapterInfo.chapterName);
            if (shouldReload) {
                pageTxtReader.release();
            } else {
                // newResponseUpdate marks configuration that changed since the reader was built;
                // it is reapplied once and the flag is cleared.
                if (chapterInfo.newResponseUpdate) {
                    applyAdConfig(chapterInfo, pageTxtReader);
                    chapterInfo.newResponseUpdate = false;
                }
                return pageTxtReader;
            }
        }

        String destFilePath = chapterInfo.filePath;
        int index = destFilePath.lastIndexOf(".");
        // Only paths containing a dot get a copy, and the copy path appends _temp to the full path
        // rather than replacing the extension.
        if (index > -1) {
            // read from a "_temp" copy of the chapter file, recopied unless an identical copy exists
            destFilePath = chapterInfo.filePath + "_temp";

            File src = new File(chapterInfo.filePath);
            File dest = new File(destFilePath);
            boolean sameFile = false;
            if (dest.exists()) {
                FileHash.Hasher hasher = new FileHash.Hasher();
                // Breakable block: differing lengths or a failed hash of the copy leave sameFile
                // false, and a null hash of the source also fails the equals.
                do {
                    if (dest.length() != src.length()) break;
                    String f1Hash = hasher.hash(dest);
                    if (f1Hash == null) break;
                    String f2Hash = hasher.hash(src);
                    if (f1Hash.equals(f2Hash)) {
                        sameFile = true;
                    }
                } while (false);
            }

            if (!sameFile) {
                if (dest.exists()) {
                    dest.delete();
                }

                try {
                    FileUtils.copyFile(src, dest);
                } catch (Throwable e) {
                    ErrorReporter.report(e);
                    // If the copy fails, the error is reported and the original file is read
                    // instead.
                    destFilePath = chapterInfo.filePath;
                }
            }
        }

        // Configuration is applied before load; an IOException from load reaches the caller, and
        // nothing is cached.
        pageTxtReader = new ChapterParagraph(chapterInfo, destFilePath, 0L);
        applyAdConfig(chapterInfo, pageTxtReader);
        chapterInfo.newResponseUpdate = false;
        pageTxtReader.load();
        return pageTxtReader;
    }
}
