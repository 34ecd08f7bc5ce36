/*
 * Resolves a path against the app storage root by delegating to StorageUtil.getFilePath.
 */
package com.tormelin.commonlib.storage;

public class StoragePath {

    /** See StorageUtil.getFilePath. */
    public static String getPath(String path) {
        return StorageUtil.getFilePath(path);
    }
}
