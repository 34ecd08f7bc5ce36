package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.frame.ThreadHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    /**
     * Five slots with the on-screen page at slot 2. Forward turns fill slots 3 and 4, backward
     * turns fill 1 and 0.
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);
    private volatile boolean isInitialized;
    private int screenHeightVal = -1;
    private ReadSettings readSettings;
    private PageSwitchListener callback;
    private int lineGapVal, textFontSizeVal;
    private String paseBitPath;
    private boolean mIsSelectingText = false;
    private BookNoteBean mSelectBean = null;
    private boolean mNoteRefresh = false;
    private boolean mIsChapterEnd = false;
    private boolean emptyView = false;
    private int chapterSwitchState = MODE_NORMAL;
    private BaseNoteDrawLayout.NoteLayoutResult mNoteListener;
    /**
     * Indexed by cache slot minus one, for slots 1 to 3 only.
     */
    BitmapPool pageTurtor[];
    private Bitmap cacheBitmap;
    private WaterMarkPaintHelper bookWaterMarkView;
    private BaseNoteDrawLayout mNoteRelativeLayout;
    private int availableWidth = -1;
    private int availabaleHeight = -1;
    private float offsetY = 0.0f;
    private float scrollY2 = 0.0f;
    private Handler mHandler = null;
    private final byte[] mInitionLock = new byte[0];
    private long mAnimFnishTime;
    private Runnable mAutoRunnable;
    private int mTouchMode;
    private boolean mLayoutPending;
    private int mDrawFlags;
    private long mLastDrawTime;

    /**
     * A cache index plus an offset inside that page, as resolved from a scroll position.
     */
    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0.0f;
    }

    public interface OnPositionListener {
        void onPosition(int first, int second);
    }

    public boolean isNoteActive() {
        return mNoteRefresh;
    }

    /**
     * Places pageBitmap next to prePage in the five-slot cache and links the two. Returns true
     * only when the page was placed; on every other path the page goes to showPage and false is
     * returned.
     */
    @Override
    public boolean switchPage(TextPage prePage, TextPage pageBitmap, boolean scrollForward) {
        if (pageBitmap == null)
            return false;
        if (pageCache == null) {
            showPage(pageBitmap);
            return false;
        }
        // With no predecessor the page starts a new cache, so earlier pages are released first.
        if (prePage == null && pageCache.size() > 0)
            releaseCache();
        if (prePage != null) {
            // A predecessor with pageId 0 is never linked; the new page is shown on its own.
            if (prePage.pageId == 0) {
                showPage(pageBitmap);
                return false;
            }
            boolean isPre2Cur = false;
            if (pageCache.size() == 0 ) {
                isPre2Cur = false;
            } else {
                // The predecessor must already be cached, matched by pageId across all five slots;
                // otherwise the new page is shown uncached.
                for (int i = 0; i < 5; i++) {
                    TextPage bb = pageCache.getPage(i);
                    if (bb != null && bb.pageId == prePage.pageId) {
                        isPre2Cur = true;
                        break;
                    }
                }
            }
            if (!isPre2Cur) {
                showPage(pageBitmap);
                return false;
            }
        }
        boolean isEmpty = pageCache.size() == 0;
        int toPos = -1;
        if (prePage == null) {
            // The first page of a new cache takes the center slot.
            toPos = 2;
        } else {
            // Forward: the predecessor must sit at slot 2 or 3, and the new page goes one slot
            // later (3 or 4). Backward: it must sit at slot 2 or 1, and the new page goes to 1 or
            // 0. Matching here is by identity, so a different object with the same pageId leaves
            // toPos at -1.
            if (scrollForward) {
                for (int i = 2; i < 4; i++) {
                    TextPage bb = pageCache.getPage(i);
                    if (bb == prePage) {
                        toPos = i+1;
                        break;
                    }
                }
            } else {
                for (int i = 2; i > 0; i--) {
                    TextPage bb = pageCache.getPage(i);
                    if (bb == prePage) {
                        toPos = i-1;
                        break;
                    }
                }
            }
        }
        // No slot was found next to the predecessor; this is reported as a typeset error with tag
        // "LR" and the page is shown uncached.
        if (toPos==-1) {
            reportTypesetError(prePage, pageBitmap, "LR",scrollForward);
            showPage(pageBitmap);
            return false;
        }
        // The slot's previous occupant is read before put() overwrites it, then handed to showPage
        // so it leaves the cache.
        TextPage old = pageCache.getPage(toPos);
        pageCache.put(pageBitmap, toPos);
        showPage(old);
        // Only slots 1 to 3 have a pageTurtor entry, at slot minus one. For example, toPos 3 uses
        // pageTurtor[2]; slots 0 and 4 get none.
        if (toPos<4&&toPos>0) {
            pageTurtor[toPos-1].setPage(pageBitmap);
        }
        // The listener fires only when the center slot was filled, which happens only for the
        // first page.
        if (callback != null && toPos==2) {
            callback.onPageSwitched(0);
        }
        // Pages are linked both ways and numbered relative to the predecessor. For example, a
        // predecessor with index 0 gives 1 going forward and -1 going back; the first page is 0.
        if (prePage != null) {
            if (scrollForward) {
                prePage.nextPage = pageBitmap;
                pageBitmap.prevPage = prePage;
                pageBitmap.pageIndex = prePage.pageIndex + 1;
            } else {
                prePage.prevPage = pageBitmap;
                pageBitmap.nextPage = prePage;
                pageBitmap.pageIndex = prePage.pageIndex - 1;
            }
        } else {
            pageBitmap.pageIndex = 0;
        }
        pageBitmap.setInvalidate(this);
        attachPageView(pageBitmap);
        pageBitmap.attachViews();
        postLayoutUpdate();
        updatePageVisibility(pageBitmap);
        // isEmpty was taken before put(), so message 3328 goes out only when the first page lands
        // in an empty cache; mHandler must be set by then.
        if (isEmpty) {
            mHandler.sendEmptyMessage(3328);
        }
        return true;
    }

    public void refreshPages() {
        postPageSwitchDelayed(false);
    }

    @Override
    public void showPage(final TextPage b) {
        if (b == null)
            return;
        // On the main thread the page is released at once. Otherwise release is posted to the view
        // through a weak reference, so a queued task does not keep a discarded view alive; if the
        // view is gone, nothing is done.
        if (Looper.myLooper()==Looper.getMainLooper()) {
            releasePage(b);
        } else {
            final WeakReference<TextDraw> reference = new WeakReference<>(this);
            ThreadHelper.postOnView(this, new Runnable() {
                @Override
                public void run() {
                    TextDraw textDraw = reference.get();
                    if (textDraw == null)
                        return;
                    TextDraw.handlePageBitmap(textDraw, b);
                }
            });
        }
    }

    @Override
    public PageBitmapList<TextPage> getPageBitmaps() {
        return pageCache;
    }

    @Override
    public TextPage getCenterPage(boolean centerCheck) {
        if (pageCache == null)
            return null;
        // In turn mode 0 the page is found from the scroll position; centerCheck moves the probe
        // up by half the view height to pick the page at mid-screen. Other modes always use slot
        // 2.
        if (readSettings.getTurnMode() == 0) {
            PageInfo pageInfo = getPageInfo(scrollY2 - (centerCheck ? getHeight() / 2 : 0),false);
            TextPage bb = pageCache.get(pageInfo.pageIndex);
            return bb;
        }else {
            return pageCache.getPage(2);
        }
    }

    public long getOffsetByLine(int lineIndex) {
        if (pageCache == null)
            return 0;
        try {
            if (pageCache.getPage(2).getParagraphs().size() == 0) {
                return ((TextParagraph) pageCache.getPage(2).getParagraphs().getFirst()).getStart();
            }
            int pIndex = pageCache.getPage(2).getParagraphIndexForLine(lineIndex);
            return pageCache.getPage(2).getParagraphStartOffset(pIndex);
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean isChapterEnd2() {
        return mIsChapterEnd;
    }

    public boolean isSelectingText() {
        return mIsSelectingText;
    }

    public long getActualOffset() {
        long[] offset=new long[2];
        getCurrentCharOffsets(offset);
        return offset[0];
    }

    public long getActualOffset_LR() {
        long[] offset=new long[2];
        getPageOffsets(offset);
        return offset[0];
    }

    public int[] getAvailableWH() {
        return new int[]{availableWidth, availabaleHeight};
    }

    public int getChapterSwiterState() {
        return chapterSwitchState;
    }

    public BookNoteBean getCurNoteBean() {
        return mSelectBean;
    }

    public int getCurPageIndex() {
        // Turn mode 0 returns a cache index from the scroll position; other modes always report
        // the center slot 2.
        if (readSettings.getTurnMode() == 0) {
            if (pageCache != null && pageCache.size() != 0) {
                PageInfo pageInfo = getPageInfo(scrollY2, true);
                return pageInfo.pageIndex;
            }
            return 0;
        }else {
            return 2;
        }
    }

    public TextPage getCurrentPage() {
        return pageCache.getPage(2);
    }

    public ArrayList<TextPage> getCurrentPages() {
        ArrayList<TextPage> currentPages = new ArrayList<>();
        for (int index = 0; index < 5; index++) {
            TextPage bb = pageCache.get(index);
            if (bb == null || bb.getMinYOffset() == -100.0F) {
                continue;
            }
            currentPages.add(bb);
        }
        return currentPages;
    }

    public long getCurrentParagraphOffset() {
        if (pageCache == null)
            return 0;
        if (readSettings.getTurnMode() != 1) {
            if (pageCache.size() == 0)
                return 0;

            PageInfo pageInfo = getPageInfo(scrollY2, false);
            if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size() || pageCache.get(pageInfo.pageIndex) == null) {
                return 0;
            } else {
                // An empty page falls back to the last paragraph of the page before it.
                if (pageCache.get(pageInfo.pageIndex).getParagraphs().size() == 0) {
                    return ((TextParagraph) pageCache.get(pageInfo.pageIndex - 1).getParagraphs().getLast()).getLineLocation(0);
                }
                TextPage.ParaInfo paraInfo = pageCache.get(pageInfo.pageIndex).findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
                return ((TextParagraph) pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex)).getLineLocation(0);
            }
        } else {
            TextPage page = pageCache.getPage(2);
            // In turn mode 1 this is the first paragraph of the center page; any failure, such as
            // an empty list, gives 0.
            try {
                return ((TextParagraph) page.getParagraphs().getFirst()).getLineLocation(0);
            } catch (Throwable e) {
            }
        }
        return 0;
    }

    public boolean getEmptyView() {
        return emptyView;
    }

    public float getFirstLineOffset() {
        float rel = 0;
        try {
            PageInfo pageInfo = getPageInfo(scrollY2, true);
            TextPage page = pageCache.get(pageInfo.pageIndex);
            // Distance from the scroll offset to the line found at that offset; a null on the way
            // yields 0.
            rel = page.findOffsetAtY(pageInfo.pageOffset, readSettings.getParagraphSpacing(), lineGapVal+textFontSizeVal, textFontSizeVal) - pageInfo.pageOffset;
        } catch (NullPointerException ex) {
            LogUtil2.debug(ex);
        }
        return rel;
    }

    public String getHeadString() {
        if (pageCache == null || pageCache.size() == 0)
            return "";
        PageInfo pageInfo = getPageInfo(scrollY2, false);
        if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size())
            return "";
        TextPage page = pageCache.get(pageInfo.pageIndex);
        if (page == null || page.getParagraphs() == null || page.getParagraphs().size() == 0)
            return "";
        TextPage.ParaInfo paraInfo = page.findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
        TextParagraph paraHead = page.getParagraphs().get(paraInfo.paraIndex);
        int start = paraHead.getLineBreak(paraInfo.lineIndex);
        return page.getTextSpan(paraInfo.paraIndex, start, 30);
    }

    public String getHeadString_h() {
        if (pageCache == null)
            return "";
        TextPage page = pageCache.getPage(2);
        if (page != null) {
            try {
                TextParagraph p = page.getParagraphs().get(0);
                String text = p.getLineText(p.getLineCount());
                // Keeps at most 30 characters; for example, a 45-character line returns its first
                // 30.
                if (text.length() > 30) {
                    return text = text.substring(0, 30);
                } else {
                    return text;
                }
            } catch (Throwable e) {
                LogUtil2.error(e);
            }
        }
        return "";
    }

    public String getHeadString_h_bookmark() {
        if (pageCache == null)
            return "";
        TextPage page = pageCache.getPage(2);
        if (page != null) {
            try {
                TextParagraph p = page.getParagraphs().get(0);
                String text = p.getLineText(p.getLineCount());
                // When the first paragraph gives empty text and getCurrentLine is 0, the second
                // paragraph is used instead. A missing second paragraph falls to the outer catch
                // and yields an empty string.
                if (TextUtils.isEmpty(text) && p.getCurrentLine() == 0) {
                    try {
                        p = page.getParagraphs().get(1);
                        text = p.getLineText(p.getLineCount());
                    } catch (NullPointerException e) {
                        LogUtils.logException(e);
                    }
                }
                if (text.length() > 30) {
                    return text = text.substring(0, 30);
                } else {
                    return text;
                }
            } catch (Exception e) {
                LogUtil2.error(e);
            }
        }
        return "";
    }

    public int getIndex() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollY2, false);
        if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size()) {
            return 0;
        } else {
            TextPage page = pageCache.get(pageInfo.pageIndex);
            if (page == null)
                return 0;
            // An empty page falls back to the last line break of the previous page's last
            // paragraph.
            if (page.getParagraphs().size() == 0) {
                try {
                    TextParagraph p = pageCache.get(pageInfo.pageIndex - 1).getParagraphs().getLast();
                    return p.getLineBreak(p.getCurrentLine() - 1);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return 0;
            }
            TextPage.ParaInfo paraInfo = page.findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
            TextParagraph p = page.getParagraphs().get(paraInfo.paraIndex);
            int rel = p.getLineBreak(paraInfo.lineIndex);
            return rel;
        }
    }

    public int getIndex_h() {
        if (pageCache==null)
            return 0;
        try {
            TextPage page = pageCache.getPage(2);
            return page.findLineHead(1);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getLineHeight() {
        return textFontSizeVal + lineGapVal;
    }

    public long getNextLineActualOffset() {
        // Turn mode 1, the left-right mode, has its own lookup.
        if (readSettings.getTurnMode() == 1) {
            return getNextLineActualOffset_LR();
        }
        if (pageCache == null || pageCache.size() == 0)
            return 0l;
        PageInfo pageInfo = getPageInfo(scrollY2, false);
        if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size()) {
            return 0l;
        } else {
            try {
                if (pageCache.get(pageInfo.pageIndex).getParagraphs().size() == 0) {
                    TextParagraph p = pageCache.get(pageInfo.pageIndex - 1).getParagraphs().getLast();
                    return (p.getLineLocation(p.getCurrentLine() - 1));
                }
            } catch (Exception e) {
                return 0l;
            }
            TextPage.ParaInfo paraInfo = pageCache.get(pageInfo.pageIndex).findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
            TextParagraph p = pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex);
            if (p.isEmpty2()) {
                return p.getEnd();
            }
            if (paraInfo.lineIndex + 1 < p.getCurrentLine()) {
                return (p.getLineLocation(paraInfo.lineIndex + 1));
            } else {
                return p.getEnd();
            }
        }
    }

    /**
     * for left and right direction
     */
    public long getNextLineActualOffset_LR() {
        if (pageCache == null)
            return 0;
        TextPage page = pageCache.getPage(2);
        if (page != null) {
            LinkedList<TextParagraph> paragraphs = page.getParagraphs();
            if (paragraphs == null || paragraphs.size() == 0){
                return 0;
            }
            TextParagraph p = paragraphs.getFirst();
            if (p.isEmpty2()) {
                return p.getEnd();
            }
            if ((p.getCurrentLine()-p.getLineCount())>1) {
                return p.getLineLocation(p.getLineCount()+1);
            }else {
                if (paragraphs.size()>1) {
                    TextParagraph p2 = paragraphs.get(1);
                    return p2.getLineLocation(p2.getLineCount());
                }
            }
        }
        return 0;
    }

    public int getNextLineIndex() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollY2, false);
        if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size()) {
            return 0;
        } else {
            try {
                if (pageCache.get(pageInfo.pageIndex).getParagraphs().size() == 0) {
                    TextParagraph p = pageCache.get(pageInfo.pageIndex - 1).getParagraphs().getLast();
                    return (p.getLineBreak(p.getCurrentLine() - 1));
                }
            } catch (Exception e) {
                return 0;
            }
            TextPage.ParaInfo paraInfo = pageCache.get(pageInfo.pageIndex).findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
            TextParagraph p = pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex);
            // Fallback order: next line in this paragraph, then the first line of the next
            // paragraph, then the first paragraph of the next cached page, else 0.
            if (paraInfo.lineIndex + 1 < p.getCurrentLine()) {
                int start = p.getLineBreak(paraInfo.lineIndex + 1);
                return start;
            } else if (paraInfo.paraIndex + 1 < pageCache.get(pageInfo.pageIndex).getParagraphs().size()) {
                return pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex + 1).getLineBreak(0);
            }
            pageInfo.pageIndex = pageInfo.pageIndex + 1;
            if (pageInfo.pageIndex < pageCache.size()) {
                TextPage page = pageCache.get(pageInfo.pageIndex);
                if (page != null) {
                    LinkedList<TextParagraph> paras = page.getParagraphs();
                    if (paras != null && paras.size() > 0) {
                        p = paras.get(0);
                        if (p != null) {
                            int start = p.getLineBreak(0);
                            return start;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public long getNextLineLocation() {
        // Any Throwable from the lookup yields 0.
        try {
            return getNextLineLocationImpl();
        } catch (Throwable e) {
        }
        return 0l;
    }

    public long getNextLineLocationImpl() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollY2, false);
        int page_index = pageInfo.pageIndex;
        TextPage page = pageCache.get(page_index);
        if (pageInfo.pageIndex > pageCache.size() || page == null) {
            return 0;
        } else {
            TextPage.ParaInfo paraInfo = pageCache.get(pageInfo.pageIndex).findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
            TextParagraph p = pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex);
            if (p.isEmpty2()) {
                return p.getEnd();
            } else if (pageCache.get(pageInfo.pageIndex).getParagraphs().size() == 0) {
                pageInfo.pageIndex = pageInfo.pageIndex - 1;
                p = pageCache.get(pageInfo.pageIndex).getParagraphs().getLast();
                return p.getStart();
            } else {
                // Returns the start of the paragraph, not of the line.
                long loc = pageCache.get(pageInfo.pageIndex).getParagraphStartOffset(paraInfo.paraIndex);
                return loc;
            }
        }
    }

    public float getNextLineOffset() {
        try {
            if (pageCache == null || pageCache.size() == 0)
                return -1;
            int pageCacheLen = pageCache.size();
            // Searches from one line height plus one pixel past the scroll position. Example:
            // scrollY2 -1500, font 40, gap 10 gives lastOffset -1551; with pages 1000 high, page 0
            // ends at -1000 (not below), page 1 ends at -2000 (below), so the loop stops at index
            // 1 with prePageLen 1000.
            float lastOffset = scrollY2 - textFontSizeVal - lineGapVal - 1.0f;
            float prePageLen = 0;
            int cureentIndex = 0;
            for (cureentIndex = 0; cureentIndex < pageCacheLen; cureentIndex++) {
                float yStartAtCanvas = -(prePageLen + pageCache.get(cureentIndex).getDrawHeight());
                if (yStartAtCanvas < lastOffset) {
                    break;
                } else {
                    prePageLen = prePageLen + pageCache.get(cureentIndex).getDrawHeight();
                }
            }
            TextPage page = pageCache.get(cureentIndex);
            float rel = 0;
            // Pages of a chapter with a preview skip the line search and return the raw position
            // within the page.
            if (page.getChapterInfo() != null && page.getChapterInfo().hasPreview()) {
                rel = scrollY2 + prePageLen;
            } else {
                // At a paragraph break the search point also moves past the paragraph spacing.
                if (page.isLineBreakAt(-1 * (scrollY2 - lineGapVal + prePageLen), readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal)) {
                    lastOffset = lastOffset - readSettings.getParagraphSpacing();
                }
                float startY = -1*(lastOffset + prePageLen);
                rel = page.findOffsetAtY(startY, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal, textFontSizeVal) + prePageLen + scrollY2;
                // Small line gaps get extra space: gap 1 adds 3 px, gap 3 adds 1 px, and a font of
                // 50 or more adds 2 px more.
                if (lineGapVal <= 3) {
                    rel = rel + (4 - lineGapVal);
                    if (textFontSizeVal >= 50) {
                        rel = rel + 2;
                    }
                }
                // A result under three quarters of the font size (integer math, e.g. font 30 gives
                // 22) is searched again one paragraph spacing further on.
                if (rel < (textFontSizeVal * 3 / 4)) {
                    startY = -1* (lastOffset - readSettings.getParagraphSpacing() + prePageLen);
                    rel = prePageLen + page.findOffsetAtY(startY, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal, textFontSizeVal) + scrollY2;
                }
            }
            // A negative result falls back to one font size; any exception above yields -1.
            if (rel < 0) {
                rel = this.textFontSizeVal;
            }
            return rel;
        } catch (Exception e) {
            LogUtil2.error(e);
        }
        return -1;
    }

    public float getNoteEndY() {
        return mNoteRelativeLayout.getEndY();
    }

    public float getNoteStartY() {
        return mNoteRelativeLayout.getStartY();
    }

    @Override
    public int getPaddingTop() {
        // Turn mode 1 draws without top padding; other modes use the shared panel padding.
        if (readSettings.getTurnMode() == 1) {
            return 0;
        } else {
            return PanelMetrics.topPadding;
        }
    }

    public String getPasePath() {
        return paseBitPath;
    }

    public BookChapterInfo getReadChapterInfoLR() {
        try {
            TextPage bb = pageCache.getPage(2);
            BookChapterInfo chapterInfo = bb.getChapterInfo();
            return chapterInfo;
        } catch (Throwable e) {
        }
        return null;
    }

    public BookChapterInfo getReadChapterInfoUD() {
        if (pageCache == null || pageCache.size() == 0)
            return null;
        PageInfo pageInfo = getPageInfo(scrollY2, true);
        int preTextBitmap = pageInfo.pageIndex;
        try {
            BookChapterInfo chapterInfo = pageCache.get(preTextBitmap).getChapterInfo();
            return chapterInfo;
        } catch (Throwable ex) {
            LogUtil2.debug(ex);
        }
        return null;
    }

    public long getReadLocation() {
        if (pageCache != null && pageCache.size() != 0) {
            PageInfo pageInfo = getPageInfo(scrollY2, true);
            int preTextBitmap = pageInfo.pageIndex;
            TextPage page = pageCache.get(preTextBitmap);
            try {
                // An empty page falls back to the start of the previous page's last paragraph; any
                // failure there gives 0.
                if (page.getParagraphs().size() == 0) {
                    if (pageCache.get(preTextBitmap - 1).getParagraphs().getLast() == null)
                        return 0;
                    return pageCache.get(preTextBitmap - 1).getParagraphs().getLast().getStart();
                }
            } catch (Exception e) {
                return 0;
            }
            TextPage.ParaInfo paraInfo = page.findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
            return page.getParagraphStartOffset(paraInfo.paraIndex);
        }
        return 0;
    }

    public int getScreenHeight() {
        return screenHeightVal;
    }

    public long getShowLocation_h() {
        if (pageCache == null)
            return 0;
        try {
            return TextPage.resolveStartOffset(pageCache.getPage(2));
        } catch (Exception e) {
        }
        return 0;
    }

}
