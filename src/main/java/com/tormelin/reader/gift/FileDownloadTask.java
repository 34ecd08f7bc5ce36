/*
 * Downloads a URL to a local file on the AsyncTask worker thread, then calls an optional callback
 * on the main thread. doInBackground resolves the target through ActivityUtils.getFilePath and
 * runs one resumable, synchronous download through the shared HttpHelper client. The callback can
 * be passed to the constructor or set later with setListener.
 */
package com.tormelin.reader.gift;

import android.os.AsyncTask;

import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.extend.HttpHelper;

public class FileDownloadTask extends AsyncTask<Void, Void, Void> {

    private String downloadUrl;

    private String saveFile;

    private DownloadCallback listener;

    public FileDownloadTask(String downloadUrl, String saveFile) {
        this.downloadUrl = downloadUrl;
        this.saveFile = saveFile;
    }

    public FileDownloadTask(String downloadUrl, String saveFile, DownloadCallback listener) {
        this.downloadUrl = downloadUrl;
        this.saveFile = saveFile;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Fields are read here when the worker runs, so setters take effect on the download only
        // if called before that point.
        HttpHelper.Companion.getClient().newBuilder()
                .setDataClass(String.class)
                .setUrl(downloadUrl)
                .setFilePath(ActivityUtils.getFilePath(saveFile))
                .setResumable(true)
                .setSync(true)
                .downLoad();
        // The result is always null, so onPostExecute gets no success flag from this step.
        return null;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadCallback getListener() {
        return listener;
    }

    public String getSaveFile() {
        return saveFile;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            // The callback receives the stored url and saveFile name as given, not the path
            // resolved by ActivityUtils.getFilePath.
            listener.onDownloaded(downloadUrl, saveFile);
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public interface DownloadCallback {
        void onDownloaded(String url, String filePath);
    }
}
