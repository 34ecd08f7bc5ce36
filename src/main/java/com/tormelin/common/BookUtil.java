package com.tormelin.common;

import android.text.TextUtils;

import com.tormelin.commonlib.storage.StorageUtil;

public class BookUtil {

    /**
     * A special book is one opened from a file outside the app's storage (not a store book);
     * its chapters are always fetched in full.
     */
    public static boolean isSpecialBook(String archivePath) {
        return !TextUtils.isEmpty(archivePath) && archivePath.startsWith("/")
                && !archivePath.startsWith(StorageUtil.getInstance().getRootPath());
    }
}
