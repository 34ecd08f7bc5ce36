/*
 * Produces a local file path for one chapter on an AsyncTask. It reuses a cached file found by
 * ChapterDownloader.findCachedFile; otherwise it downloads url resumably to localPath. For a .zip
 * with extraction on, it unpacks the file with ZipExtractor and returns the extracted name.
 * Extraction and download failures are reported to analytics with the chapter index, the url and
 * the extra parameters. onPostExecute calls onError for a null or empty result and onSuccess
 * otherwise; the extra parameters are read in doInBackground, the callback only in onPostExecute.
 */
package com.tormelin.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.BookPathUtil;
import app.config.AppConfig;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.common.record.RecordHelper;
import com.tormelin.extend.DownResponseData;
import com.tormelin.extend.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import digest.HashUtil;
import com.tormelin.net.utils.NetworkChecker;

public class ChapterFileTask extends AsyncTask<Void, Void, String> {
    private String url;
    private String filePath;
    private String localPath;
    private ChapterLoadCallback callback;
    private boolean deCompressZip;
    private String ZIP_SUFFIX = ".zip";
    private int chapterIndex = 0;
    /**
     * Extra report parameters are merged after the fixed keys, so they override them: a
     * bizChapterIndex set as a String by setAnalyticsParams replaces the int chapterIndex.
     */
    private Map analyticsParams = new HashMap();

    /** Adds a value to the parameters sent with the parse and download error reports. */
    @SuppressWarnings("unchecked")
    public void putAnalyticsParam(String key, Object value) {
        if (key != null && value != null) {
            analyticsParams.put(key, value);
        }
    }
    private String chapterName;

    public ChapterFileTask(String url, String filePath, String chapterName, int chapterIndex, boolean isAbsolute) {
        this(url, filePath, chapterName, chapterIndex, true, isAbsolute);
    }

    public ChapterFileTask(String url, String filePath, String chapterName, int chapterIndex) {
        this(url, filePath, chapterName, chapterIndex, true, false);
    }

    /**
     * With only url and path, extraction is off, the name is empty and the index is 0, so the
     * downloaded file's path is returned as is.
     */
    public ChapterFileTask(String url, String filePath) {
        this(url, filePath, "", 0, false, false);
    }

    public ChapterFileTask(String url, String filePath, String chapterName, int chapterIndex, boolean deCompressZip, boolean isAbsolute) {
        this.url = url;
        this.filePath = filePath;
        this.chapterName = BookPathUtil.toBookPath(chapterName);
        // A relative filePath is resolved through StorageUtil.resolvePath with 20 * 1024 * 1024
        // (20971520) as the second argument; an absolute one is used unchanged.
        this.localPath = isAbsolute ? filePath : StorageUtil.resolvePath(filePath, 20 * 1024 * 1024);
        this.deCompressZip = deCompressZip;
        this.chapterIndex = chapterIndex;
    }

    /**
     * Reads the whole book-path file into memory and hashes it for the parse-error report. On any
     * failure the stack trace text is returned instead, so that report field holds one or the
     * other.
     */
    private String readFileMd5() {
        String md5;
        try {
            String path = StorageUtil.getStorageFile(BookPathUtil.toBookPath(filePath), 0).getAbsolutePath();

            FileInputStream inputStream = new FileInputStream(new File(path));
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                byte[] content = byteArrayOutputStream.toByteArray();
                md5 = HashUtil.md5(content);
            } finally {
                inputStream.close();
            }

        } catch (Throwable e) {
            md5 = Log.getStackTraceString(e);
        }
        return md5;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A cached file wins over the network; for a .zip path that means its .txt counterpart.
        String cache = ChapterDownloader.findCachedFile(filePath);
        //本地文件包优先
        if (!TextUtils.isEmpty(cache)) {
            return cache;
        }
        DownResponseData downResponseData = HttpHelper.Companion.getClient()
                .newBuilder()
                .setDataClass(String.class)
                .setUrl(url)
                .setFilePath(BookPathUtil.toBookPath(localPath))
                .setResumable(true)
                .setSync(true)
                .downLoad();
        String unzipFileName = null;
        if (downResponseData != null && downResponseData.isSuccessFlag()) {
            // Extraction runs only when it is enabled and filePath ends with .zip; any other
            // success returns localPath.
            if (deCompressZip && filePath.endsWith(ZIP_SUFFIX)) {//需要解压缩
                try {
                    // A thrown exception leaves unzipFileName null, which triggers the delete
                    // below and ends in onError.
                    unzipFileName = ZipExtractor.extract(filePath, chapterName);
                } catch (Throwable e) {
                    try {
                        HashMap<String, Object> analyticsParams = new HashMap<>();
                        analyticsParams.put("bizChapterIndex", chapterIndex);
                        analyticsParams.put("bizUrl", url);
                        analyticsParams.putAll(this.analyticsParams);
                        AnalyticsReporter.reportBizEvent("ChapterParseError", Log.getStackTraceString(e), readFileMd5(), RecordHelper.getInstance().getRecordId(), "", analyticsParams);
                    } catch (Throwable exception1) {
                        LogUtils.printError(exception1);
                    }
                }
                if (TextUtils.isEmpty(unzipFileName)) {//解析错误删除下文件
                    try {
                        new File(localPath).delete();
                    } catch (Throwable exception) {
                        LogUtils.printError(exception);
                    }
                }
                return unzipFileName;
            } else {
                return localPath;
            }
        } else {//失败的原因
            try {
                // Diagnostics run on this background thread: isReachable waits up to 3000 ms, then
                // the host result and network state are sent as JSON together with the url.
                String host = Uri.parse(url).getHost();
                InetAddress inetAddress = InetAddress.getByName(host);
                boolean connect = inetAddress.isReachable(3000);

                boolean network = NetworkChecker.isNetworkAvailable(AppConfig.getContext());

                Map<String, Object> downloadParams = new HashMap<>();
                downloadParams.put("url", this.url);
                downloadParams.put("hostPing", connect);
                downloadParams.put("netWork", network);

                HashMap<String, Object> analyticsParams = new HashMap<>();
                analyticsParams.put("bizChapterIndex", chapterIndex);
                analyticsParams.putAll(this.analyticsParams);

                AnalyticsReporter.reportBizEvent("ChapterDownloadError", JSON.toJSONString(downloadParams), this.url, RecordHelper.getInstance().getRecordId(), "", analyticsParams);
            } catch (Throwable exception) {
                LogUtils.printError(exception);
            }
        }
        // Reached only after a failed download, which leads to onError.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callback != null) {
            if (TextUtils.isEmpty(s)) {
                // The null or empty result is passed on as filePath.
                callback.onError(s, chapterName, chapterIndex);
            } else {
                callback.onSuccess(s, chapterName, chapterIndex);
            }
        }
    }

    public void setCallback(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    public void setAnalyticsParams(String bookId, String chapterId, String chapterIndex, String chapterName) {
        // Clears earlier values, then stores only the non-empty arguments under biz-prefixed keys.
        analyticsParams.clear();
        if (!TextUtils.isEmpty(bookId)) {
            analyticsParams.put("bizBookId", bookId);
        }
        if (!TextUtils.isEmpty(chapterIndex)) {
            analyticsParams.put("bizChapterIndex", chapterIndex);
        }
        if (!TextUtils.isEmpty(chapterId)) {
            analyticsParams.put("bizChapterId", chapterId);
        }
        if (!TextUtils.isEmpty(chapterName)) {
            analyticsParams.put("bizChapterName", chapterName);
        }
    }

    public static abstract class ChapterLoadCallback {
        public void onStart() {

        }

        public abstract void onSuccess(String filePath, String chapterName, int chapterIndex);

        public void onError(String filePath, String chapterName, int chapterIndex) {
            // By default the file is moved to its path plus "tmp"; if renameTo fails, delete
            // removes it in place. With the null result of a failed task, new File(null) throws
            // NullPointerException, which is caught and logged. An empty path does not exist, so
            // nothing changes.
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    File newFile = new File(file.getAbsoluteFile() + "tmp");
                    file.renameTo(newFile);
                    file.delete();
                }
            } catch (Throwable e) {
                LogUtils.printError(e);
            }
        }

        public void onCancel(String filePath) {

        }
    }
}
