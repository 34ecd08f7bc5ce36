/*
 * Static pass-through to ChapterDownloader's lookup of a cached chapter file.
 */
package com.tormelin.common;

public class FileLocator {

    /** See ChapterDownloader.findCachedFile. */
    public static String findCachedFile(String filePath) {
        return ChapterDownloader.findCachedFile(filePath);
    }
}
