package com.tormelin.reader.gift;

import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.net.Md5Util;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;

/**
 * Gift effect files: each URL is downloaded once to /temp/gift/<md5>.svga under the storage root.
 * download hands back the local path at once when the file is there.
 */
public class GiftDownloadTaskManager {
    private static final GiftDownloadTaskManager INSTANCE = new GiftDownloadTaskManager();

    public static GiftDownloadTaskManager getInstance() {
        return INSTANCE;
    }

    private static String localPath(String url) {
        return StorageUtil.getFilePath("/temp/gift/" + Md5Util.md5(url) + ".svga");
    }

    /** Downloads the effect now unless it is already stored. */
    public void preload(String url) {
        download(url, null);
    }

    /** callback (may be null) gets the URL and the absolute path of the stored file. */
    public void download(String url, FileDownloadTask.DownloadCallback callback) {
        String path = localPath(url);
        if (new File(path).exists()) {
            if (callback != null) {
                callback.onDownloaded(url, path);
            }
            return;
        }
        new FileDownloadTask(url, path, callback).executeOnExecutor(NetExecutor.getExecutor());
    }
}
