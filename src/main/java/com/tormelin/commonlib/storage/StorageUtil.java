package com.tormelin.commonlib.storage;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import app.config.AppConfig;

/**
 * Where the app keeps its files. Relative paths ("/download/...", "temp/x.dat") are resolved
 * against the root: the app's external files folder when it is there, else its internal files
 * folder. Absolute paths inside the root are returned as they are.
 */
public class StorageUtil {
    private static final StorageUtil INSTANCE = new StorageUtil();
    private static File root;

    public static StorageUtil getInstance() {
        return INSTANCE;
    }

    /** Picks the root folder and creates it. */
    public static synchronized void init() {
        Context context = AppConfig.appContext;
        File external = context.getExternalFilesDir(null);
        root = external != null ? external : context.getFilesDir();
        root.mkdirs();
    }

    private static synchronized File root() {
        if (root == null) {
            init();
        }
        return root;
    }

    public String getRootPath() {
        return root().getAbsolutePath();
    }

    /**
     * Absolute path of a path relative to the root. A file that getStorageFile put in the cache
     * folder for lack of room (and that is not under the root) is found there.
     */
    public static String getFilePath(String path) {
        if (path == null) {
            return null;
        }
        String rootPath = root().getAbsolutePath();
        if (path.startsWith(rootPath)) {
            return path;
        }
        String rel = path.startsWith(File.separator) ? path.substring(1) : path;
        File file = new File(root(), rel);
        File cached = new File(AppConfig.appContext.getCacheDir(), rel);
        return (!file.exists() && cached.exists() ? cached : file).getAbsolutePath();
    }

    public static String getFullPath(String path) {
        return getFilePath(path);
    }

    public static String getAbsolutePath(String path) {
        return getFilePath(path);
    }

    public static String toAbsolutePath(String path) {
        return getFilePath(path);
    }

    public static String getStoragePath(String path) {
        return getFilePath(path);
    }

    public static String getCacheFilePath(String path) {
        return getFilePath(path);
    }

    /** Absolute path of a folder under the root, created when missing. */
    public static String getDirPath(String dir) {
        File file = new File(getFilePath(dir));
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * Absolute path for a file that needs about requiredBytes: under the root when that has the
     * room, else in the internal cache folder.
     */
    public static String resolvePath(String path, long requiredBytes) {
        return getStorageFile(path, requiredBytes).getAbsolutePath();
    }

    public static File getStorageFile(String path, long requiredBytes) {
        File file = new File(getFilePath(path));
        if (requiredBytes > 0 && new StatFs(root().getAbsolutePath()).getAvailableBytes() < requiredBytes) {
            String rootPath = root().getAbsolutePath();
            String rel = path.startsWith(rootPath) ? path.substring(rootPath.length()) : path;
            rel = rel.startsWith(File.separator) ? rel.substring(1) : rel;
            file = new File(AppConfig.appContext.getCacheDir(), rel);
        }
        return file;
    }
}
