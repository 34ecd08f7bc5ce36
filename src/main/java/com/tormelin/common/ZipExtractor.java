package com.tormelin.common;

import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded chapter zip next to it, as the ".txt" file that ChapterDownloader looks
 * for ("b/1.zip" gives "b/1.txt").
 */
public class ZipExtractor {

    /**
     * Extracts the entry named name (folders ignored), or else the first file entry, of the zip
     * at zipPath (relative to the storage root or absolute). Returns the extracted file's path.
     */
    public static String extract(String zipPath, String name) throws IOException {
        File zip = new File(StorageUtil.toAbsolutePath(zipPath));
        String zipName = zip.getName();
        String baseName = zipName.endsWith(".zip") ? zipName.substring(0, zipName.length() - 4) : zipName;
        File target = new File(zip.getParentFile(), baseName + ".txt");
        String wanted = name == null ? null : new File(name).getName();
        File temp = new File(target.getPath() + ".tmp");
        boolean found = false;
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            ZipEntry first = null;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (wanted != null && new File(entry.getName()).getName().equals(wanted)) {
                    copy(in, temp);
                    found = true;
                    break;
                }
                if (first == null) {
                    first = entry;
                    copy(in, temp);
                }
            }
            found = found || first != null;
        } finally {
            FileUtils.closeStream(in);
        }
        if (!found) {
            throw new IOException("empty zip " + zip);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target.getAbsolutePath();
    }

    private static void copy(ZipInputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            FileUtils.closeStream(os);
        }
    }
}
