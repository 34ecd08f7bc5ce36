/*
 * Reads or writes a whole file as bytes. I/O errors are logged through LogUtil and reported by
 * returning null or false instead of throwing.
 */
package com.tormelin.bookread.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil2 {

    /** The whole file, or null when it is missing or cannot be read. */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends; if the file shrank, the rest stays zero.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            LogUtil.error(e);
            return null;
        }
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    /** Writes the bytes to the path, creating the parent folders. */
    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folders cannot be made, opening the stream
        // fails and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file before writing.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.error(e);
            return false;
        }
    }
}
