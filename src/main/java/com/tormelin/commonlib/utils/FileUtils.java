/*
 * Helpers for copying files, closing streams and checking whether a file is missing or empty;
 * failures go to LogUtils instead of being thrown. copyFile opens both streams, copies in 8 KB
 * chunks and always closes them through closeStream in its finally block.
 */
package com.tormelin.commonlib.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public class FileUtils {

    /**
     * Accepts null, so callers can close streams that were never opened; an IOException while
     * closing is only logged.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    /** Copies src to dest, creating dest's folder; false when the copy failed. */
    public static boolean copyFile(File src, File dest) {
        // Creates dest's missing parent folders first, because FileOutputStream cannot create
        // folders itself.
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // read returns the number of bytes filled, so only those n bytes are written; the last
            // chunk is usually shorter than the buffer.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    public static boolean copyFile(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /** A missing or empty file. */
    public static boolean isEmptyFile(File file) {
        return file == null || !file.exists() || file.length() == 0;
    }

    /**
     * True for a null path, a path with no file, or a zero-length file.
     */
    public static boolean isBadFile(String path) {
        return path == null || isEmptyFile(new File(path));
    }
}
