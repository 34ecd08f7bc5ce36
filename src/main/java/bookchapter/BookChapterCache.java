package bookchapter;

import android.text.TextUtils;

import com.tormelin.beandata.CoolingRule;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.tormelin.content.response.WaterMark;

import request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters held of one book: the last page of the chapter list that was fetched (each
 * ChapterData carries its absolute index) and the answer it came in.
 */
public class BookChapterCache {
    public String bookId;
    public final List<ChapterData> chapters = new ArrayList<>();
    /** Coins the paid chapters held cost together; 0 when none are paid. */
    public int needCoin;
    /** The reader's activity banner for this book, when the answer gave one. */
    public ReadPageActivityInfo pageActivityInfo;
    /** How often the reader may show ads in this book. */
    public CoolingRule coolingRule;
    /** Action of the reader menu's book entry. */
    public String ndAction;
    private ContentResponse content;

    public BookChapterCache(String bookId) {
        this.bookId = bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContent(ContentResponse content) {
        this.content = content;
    }

    public void setChapters(List<ChapterData> list) {
        chapters.clear();
        needCoin = 0;
        if (list == null) {
            return;
        }
        chapters.addAll(list);
        for (ChapterData data : list) {
            if (!data.info.isFree()) {
                try {
                    needCoin += Integer.parseInt(data.info.coin);
                } catch (NumberFormatException ignored) {
                    // A chapter without a price adds nothing.
                }
            }
        }
    }

    /** Number of chapters of the book (from the list's paging), at least those held. */
    public int size() {
        int held = chapters.isEmpty() ? 0 : chapters.get(chapters.size() - 1).index + 1;
        int total = content != null && content.pagination != null ? content.pagination.recordNum : 0;
        return Math.max(held, total);
    }

    /** The held chapter with this absolute index, or null. */
    public ChapterData getChapterAt(int index) {
        for (ChapterData data : chapters) {
            if (data.index == index) {
                return data;
            }
        }
        return null;
    }

    public ChapterData getChapter(int index) {
        return getChapterAt(index);
    }

    public ChapterData getChapterData(int index) {
        return getChapterAt(index);
    }

    public ChapterData getChapterById(String id) {
        for (ChapterData data : chapters) {
            if (TextUtils.equals(data.info.id, id)) {
                return data;
            }
        }
        return null;
    }

    public WaterMark getWatermark(int index) {
        ChapterData chapter = getChapterAt(index);
        return chapter == null ? null : chapter.watermark;
    }

    /**
     * downloadUrlOf(chapter) with preload=1 when the download is ahead of reading, and the device
     * parameters when withDeviceParams.
     */
    public String buildChapterUrl(ChapterData chapter, boolean withDeviceParams, boolean preload) {
        String url = downloadUrlOf(chapter);
        if (url == null) {
            return null;
        }
        return new RequestBuilder(withDeviceParams).parseUrl(url).addParam("preload", preload ? 1 : 0).buildUrl();
    }

    /** Whether the whole book can be bought at once: it has paid chapters. */
    public boolean isFullBookBuyable() {
        return needCoin > 0;
    }

    /**
     * Address of the chapter's file: its url, resolved against the answer's VIP or normal base
     * address (by the chapter's lock type) when it is relative.
     */
    public String downloadUrlOf(ChapterData chapter) {
        String url = chapter.info.url;
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || content == null) {
            return url;
        }
        String base = chapter.info.isLockType() ? content.vipBaseUrl : content.normalBaseUrl;
        return base == null ? url : base + url;
    }
}
