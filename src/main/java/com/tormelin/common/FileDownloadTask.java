/*
 * Downloads a batch of files described by maps with url, filePath and name keys, one after another
 * on an AsyncTask. It skips any item whose cached file ChapterDownloader.findCachedFile finds, and
 * extracts each download with ZipExtractor. After every item, whether it was skipped, extracted or
 * failed, it publishes the completed fraction to the progress listener.
 */
package com.tormelin.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.extend.DownResponseData;
import com.tormelin.extend.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileDownloadTask extends AsyncTask<Void, Void, Void> {
    public static String KEY_URL = "url";
    public static String KEY_NAME = "name";
    public static String KEY_FILE_PATH = "filePath";

    public static String KEY_INDEX = "index";
    private ProgressListener progressListener;
    private ItemListener itemListener;

    private List<Map<String, String>> entries = new ArrayList<>();
    private int total = 0;
    private int completed = 0;

    public void addEntries(List<Map<String, String>> downloadData) {
        entries.addAll(downloadData);
        // total becomes the full list size after each add and is the denominator of the progress
        // fraction.
        total = entries.size();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (Map<String, String> item : entries) {
            String it = item.get(KEY_URL);
            if (itemListener != null) {
                itemListener.onItemStart(item);
            }
            String filePath = item.get(KEY_FILE_PATH);
            // The name value is passed to ZipExtractor.extract as its second argument, as
            // ChapterFileTask does with the chapter name.
            String localPath = item.get(KEY_NAME);
            String path = StorageUtil.resolvePath(filePath, 20 * 1024 * 1024);
            String cache = ChapterDownloader.findCachedFile(filePath);
            if (TextUtils.isEmpty(cache)) {//本地没有可用的文件才下载
                DownResponseData downResponseData = HttpHelper.Companion.getClient()
                        .newBuilder()
                        .setDataClass(String.class)
                        .setUrl(it)
                        .setFilePath(ActivityUtils.getFileUri(path))
                        .setResumable(true)
                        .setSync(true)
                        .downLoad();
                if (downResponseData != null && downResponseData.isSuccessFlag()) {
                    try {
                        // Extraction is attempted on every successful download, even for non-zip
                        // paths; its exceptions are discarded and the item still counts.
                        ZipExtractor.extract(filePath, localPath);
                    } catch (Throwable e) {
                    }
                }
            }
            completed++;
            publishProgress();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (progressListener != null) {
            // Fraction done as a float: 3 of 4 items gives 0.75. With no entries the loop never
            // publishes, so a total of 0 is never divided by.
            progressListener.onProgress((float) completed / total);
        }
    }

    public void setProgressListener(ProgressListener iProgress) {
        this.progressListener = iProgress;
    }

    public void setItemListener(ItemListener iFilePath) {
        this.itemListener = iFilePath;
    }

    public interface SavedListener {
        void onSaved(String filePath);
    }

    public interface ProgressListener {
        void onProgress(float value);
    }

    public interface ItemListener {
        void onItemStart(Map<String, String> item);
    }
}
