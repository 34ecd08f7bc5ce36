package bookchapter;

import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.WaterMark;

/**
 * A chapter of the book being read: its entry in the chapter list (info, also named chapter),
 * its absolute index in the book, and where its file is kept ("/download/&lt;book&gt;/&lt;id&gt;.zip"
 * as downloaded, ".nd" for the reader's own format; paths are relative to the storage root).
 */
public class ChapterData {
    public final ContentResponse.PandaChapterInfoForBinary info;
    public final ContentResponse.PandaChapterInfoForBinary chapter;
    public final ContentResponse.PandaChapterInfoForBinary chapterInfo;
    public final ContentResponse.PandaChapterInfoForBinary chapterBinary;
    public final int index;
    /** Purchase details of the chapter from the same answer. */
    public Object detail;
    /** Absolute path of the chapter's file once it is on the device. */
    public String localPath;
    /** Path (relative to the storage root) the chapter's file was last given to be saved at. */
    public String savePath;
    /** Same as savePath, or the absolute path of the preview fetched in the chapter's place. */
    public String path;
    /** Watermark drawn on the chapter's pages, when the answer gave one. */
    public WaterMark watermark;

    public ChapterData(ContentResponse.PandaChapterInfoForBinary info, int index) {
        this.info = info;
        this.chapter = info;
        this.chapterInfo = info;
        this.chapterBinary = info;
        this.index = index;
    }

    private String basePath(String bookId) {
        return "/download/" + BookPathUtil.formatPath(bookId) + "/" + info.id;
    }

    public String getZipPath(String bookId) {
        return basePath(bookId) + ".zip";
    }

    public String getNdPath(String bookId) {
        return remember(basePath(bookId) + ".nd");
    }

    public String getFileName(String bookId) {
        return getNdPath(bookId);
    }

    /** Path of the chapter's file in the book directory dir. */
    public String buildFilePath(String dir) {
        return remember(dir + "/" + info.id + ".nd");
    }

    private String remember(String filePath) {
        savePath = filePath;
        path = filePath;
        return filePath;
    }

    /** Absolute path of a sound copy of the chapter on the device, or null. */
    public String findLocalPath(String bookId) {
        String path = ChapterDownloader.findCachedFile(getZipPath(bookId));
        return path != null ? path : ChapterDownloader.findCachedFile(getNdPath(bookId));
    }
}
