/*
 * Static entry point that forwards chapter zip extraction to ZipExtractor and passes its
 * IOException through.
 */
package com.tormelin.common;

import java.io.IOException;

public class ChapterZipUtil {

    /** See ZipExtractor.extract. */
    public static String unzipChapter(String zipPath, String chapterName) throws IOException {
        return ZipExtractor.extract(zipPath, chapterName);
    }
}
