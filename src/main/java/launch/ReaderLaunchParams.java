package launch;

import com.tormelin.content.response.ContentResponse;

/**
 * What the reader opens: the chapter file (absolutePath), the book and chapter, where in the
 * chapter to start (sectOffset), and where the request came from.
 */
public class ReaderLaunchParams {
    public String absolutePath;
    public String chapterName;
    public String bookId;
    public String chapterId;
    public int chapterIndex;
    public long sectOffset;
    /** The chapter's entry in the book's chapter list, when known. */
    public ContentResponse.PandaChapterInfoForBinary chapterInfo;
    /** Opened from the reading history. */
    public boolean history;
    public boolean hasHistory;
    public boolean fromHistory;
    public boolean fromLastRead;
    /** Screen or channel that asked for the reader. */
    public int source;
    public String taskId;
    /** Task the reader should track (the "directionaltask" extra). */
    public String directionalTask;
    public float readPercent;
    public long lastReadTime;
    /** The reader's "key_auto_playbook": TextViewerActivity.MODE_AUTO_PLAY starts reading aloud. */
    public int autoPlayBook;

    public ReaderLaunchParams(String absolutePath, String chapterName, int chapterIndex,
                              ContentResponse.PandaChapterInfoForBinary chapterInfo, boolean history,
                              String bookId, String chapterId) {
        this(absolutePath, chapterName, chapterIndex, chapterInfo, history, bookId, chapterId, 0L);
    }

    public ReaderLaunchParams(String absolutePath, String chapterName, int chapterIndex,
                              ContentResponse.PandaChapterInfoForBinary chapterInfo, boolean history,
                              String bookId, String chapterId, long sectOffset) {
        this.absolutePath = absolutePath;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        this.chapterInfo = chapterInfo;
        this.history = history;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sectOffset = sectOffset;
    }

    /** Reopens a book where it was last read. */
    public ReaderLaunchParams(String absolutePath, int chapterIndex, long sectOffset,
                              ContentResponse.PandaChapterInfoForBinary chapterInfo, boolean history,
                              String bookId, float readPercent, long lastReadTime) {
        this(absolutePath, null, chapterIndex, chapterInfo, history, bookId, null, sectOffset);
        this.readPercent = readPercent;
        this.lastReadTime = lastReadTime;
    }
}
