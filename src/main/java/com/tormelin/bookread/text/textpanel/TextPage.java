/*
 * Models one laid-out page of a book: an ordered list of paragraphs, doubly linked to the pages
 * before and after it, plus a lazily created LayoutElement renderer that holds note highlights.
 * setupLayout sizes the page and decides whether its content scrolls. The page is then filled
 * through addParagraph and layoutParagraph, which recompute the start offset and advance endY and
 * drawHeight against maxYForContent. The hit-test methods (findParaInfoByY, findParaInfoInto,
 * findOffsetAtY, isLineBreakAt, findLineHead) walk the same list, adding up paragraph heights and
 * spacing to map a y position to a paragraph, line and draw position. As a pooled Recyclable,
 * onRelease detaches the paragraphs (on the main thread only), unlinks both neighbours and calls
 * clear, so a page taken from the pool must go through setupLayout again before reuse.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import androidx.annotation.MainThread;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.AbsParagraph;
import com.tormelin.bookread.text.readfile.AdvertiseParagraph;
import com.tormelin.bookread.text.readfile.BaseParagraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.PagebitmapAttachView;
import com.tormelin.bookread.text.readfile.ChapterEndChargeParagraph;
import com.tormelin.bookread.text.readfile.ChapterEndRecommendBookParagraph;
import com.tormelin.bookread.text.readfile.ChineseTypesetParagraph;
import com.tormelin.bookread.text.readfile.ContentBox;
import com.tormelin.bookread.text.readfile.DropCapParagraph;
import com.tormelin.bookread.text.readfile.DynamicParagraph;
import com.tormelin.bookread.text.readfile.HighlightParagraph;
import com.tormelin.bookread.text.readfile.ReadPageLayout;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.common.data.Recyclable;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.netprotocol.Response_200186;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pooled through Recyclable, so onRelease returns a page to a reusable state. Through
 * TrackingCallback, onTracked asks every paragraph to report that it was shown.
 */
public class TextPage implements Recyclable, TrackingCallback {
    /**
     * Added to both dimensions in setupLayout; while it is 0 the stored bitmap size equals the
     * size passed in.
     */
    private static int bitmapPadding = 0;
    public static final float SCALE_RATIO = 0.1f;
    /**
     * Kept symmetric by unlinkNeighbors and onRelease, which clear the back-pointer on the
     * neighbour as well. resolveStartOffset reads these links when this page has no offset of its
     * own.
     */
    public TextPage nextPage, prevPage;
    public int pageId, pageIndex;
    public PagebitmapAttachView attachView;
    /**
     * Set to null by release(). Most accessors check for null, and getParagraphs, addParagraph,
     * setupLayout and findParaInfoByY create a new empty list.
     */
    private LinkedList<TextParagraph> paragraphs = new LinkedList<>();
    /**
     * Created either by getRenderer or by setupLayout, always followed by init(). addParagraph
     * registers highlight paragraphs only when the renderer already exists.
     */
    private LayoutElement renderer;
    private float startY = 0;
    /**
     * Bottom of the content laid out so far. layoutParagraph raises it only when the paragraph
     * fits, or when the paragraph continues past its current line.
     */
    private float endY = 0;
    /**
     * Character offset of the first text on the page. A negative value means unknown, and
     * resolveStartOffset then borrows a neighbour's offset.
     */
    private long startOffset = 0;
    /**
     * endY - startY, minus the text size unless the last laid-out paragraph is an AbsParagraph.
     */
    private float drawHeight = 0;
    private boolean hasBitmap;
    private int bitmapHeight = 0, bitmapWidth = 0;
    /**
     * Lower limit for laid-out content. Hit tests clamp y to half a line above it.
     */
    private int maxYForContent = 0;
    /**
     * True when the padded width exceeds the padded height. The value is also copied into
     * DisplayInfo.
     */
    private boolean shouldScroll = false;
    private boolean inScreen = false;
    public boolean isDirty = false;
    /**
     * Volatile so that other threads see clear() marking the page invalid.
     */
    public volatile boolean isValid = true;
    public BookChapterInfo chapterInfo;
    private PageInvalidate invalidate;
    private ParagraphGroup paragraphGroup;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative sentinel, so "not set" is a
     * tiny value above zero.
     */
    private float remainHeight = Float.MIN_VALUE;
    /**
     * Starts at -100 until setMinYOffset records the real top.
     */
    private float minYOffset = -100;
    /**
     * Set by markPendingRefresh and consumed by flushPendingRefresh, which defers the theme
     * refresh to a later point.
     */
    private boolean pendingRefresh = false;

    /**
     * Result of the y hit tests. paraIndex indexes into paragraphs, and drawY is a page y.
     * lineIndex is a line number in findParaInfoInto but a character offset in findParaInfoByY. As
     * a non-static inner class, each instance keeps a reference to its page.
     */
    public class ParaInfo {
        public int paraIndex = 0;
        public int lineIndex = 0;
        public float drawY = 0;

        @Override
        public String toString() {
            return "ParaInfo{" +
                    "paraIndex=" + paraIndex +
                    ", lineIndex=" + lineIndex +
                    ", drawY=" + drawY +
                    '}';
        }
    }

    /** For the TextPage pool; PageBuilder.createPage calls setupLayout on each page it takes. */
    public TextPage() {
    }

    /**
     * Sizes the page at once. The no-argument constructor leaves this to the caller.
     */
    public TextPage(int DW, int DH, int maxYforContent) {
        setupLayout(DW, DH, maxYforContent);
    }

    public static int getBitmapPadding() {
        return bitmapPadding;
    }

    /**
     * Returns the page's own offset when it is 0 or more. Otherwise it returns the next page's
     * start, or failing that the previous page's start. For example, with -1 here and a next page
     * starting at 5000, the result is 5000. A neighbour's value is returned unchecked even if it
     * is negative too. A null page gives 0.
     */
    public static long resolveStartOffset(TextPage pagebitmap) {
        if (pagebitmap == null) {
            return 0;
        }
        long startOffset = pagebitmap.startOffset;
        if (startOffset < 0) {
            if (pagebitmap.nextPage != null) {
                startOffset = pagebitmap.nextPage.getStartOffset();
            } else if (pagebitmap.prevPage != null) {
                startOffset = pagebitmap.prevPage.getStartOffset();
            }
        }
        return startOffset;
    }

    /**
     * Returns false for every paragraph, so getParagraphIndexForLine always takes the multi-line
     * branch.
     */
    public static boolean isSingleLineParagraph(TextParagraph paragraph) {
        return false;
    }

    private void releaseRenderer() {
        if (renderer != null) {
            renderer.clear();
        }
    }

    /**
     * Tells every BaseParagraph about the theme change, then asks the attached view to redraw. It
     * is reached only through flushPendingRefresh.
     */
    private void refreshParagraphs() {
        if (paragraphs == null) {
            return;
        }
        for (TextParagraph item : paragraphs) {
            if (item instanceof BaseParagraph) {
                ((BaseParagraph) item).onThemeChanged();
            }
        }
        if (attachView != null) {
            attachView.refresh();
        }
    }

    /**
     * eraseColor(0) makes every pixel fully transparent. A recycled bitmap is skipped, because
     * Bitmap rejects writes to a recycled bitmap.
     */
    public static void clearBitmap(Bitmap mBitmap) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.eraseColor(0);
        }
    }

    /**
     * Recreates the list after release() has set it to null, so callers never receive null.
     */
    public LinkedList<TextParagraph> getParagraphs() {
        if (this.paragraphs == null) {
            this.paragraphs = new LinkedList<>();
        }

        return paragraphs;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    /**
     * Returns -1 for an empty page. If the last paragraph continues onto the next page, the end is
     * the start of the line after its endLine, not the paragraph end.
     */
    public long getLastEndOffset() {
        if (paragraphs == null || paragraphs.isEmpty() || paragraphs.getLast() == null) {
            return -1;
        }
        TextParagraph textParagraph = paragraphs.getLast();
        int endLine = textParagraph.getEndLineIndex();
        long last;
        if ((endLine == -1)) {
            last = textParagraph.getEnd();
        } else {
            last = textParagraph.getLineLocation(endLine + 1);
        }
        return last;
    }

    public JSONObject toJsonObject() {
        // The object comes from the shared ObjectPoolCenter pool rather than being built fresh.
        // Any exception while filling it is logged, and the partly filled object is still
        // returned.
        JSONObject objetc = ObjectPoolCenter.getInstance(JSONObject.class).create();
        try {
            // A missing neighbour is written as 0, which cannot be told apart from a neighbour
            // whose pageId is 0.
            objetc.put("nextPage", nextPage == null ? 0 : nextPage.pageId);
            objetc.put("prePage", prevPage == null ? 0 : prevPage.pageId);
            objetc.put("pageId", pageId);
            objetc.put("index", pageIndex);
            objetc.put("hasData", hasParagraphs());
            objetc.put("chapterInfo", chapterInfo == null ? "" : chapterInfo.getLogMessage());
            objetc.put("pageStart", getStartOffset());
            objetc.put("pageEnd", getLastEndOffset());
            objetc.put("maxYForContent", maxYForContent);

        } catch (Throwable e) {
            com.tormelin.changdulib.LogHelper.logException(e);
        }
        return objetc;
    }

    public float getEndY() {
        return endY;
    }

    public void flushPendingRefresh() {
        // The flag is cleared before refreshing, so a mark set during refreshParagraphs survives
        // until the next flush.
        boolean needRefresh = pendingRefresh;
        pendingRefresh = false;
        if (!needRefresh) {
            return;
        }
        refreshParagraphs();
    }

    public String getTextFrom(int paragraphIndex, int charSpaceIndex) {
        // A limit of -1 means the text runs to the end of the paragraph.
        return getTextSpan(paragraphIndex, charSpaceIndex, -1);
    }

    public void showChargeBuyNow(Response_200186 response, ChargeBuyNowCallback chargeBuyNowCallBack) {
        if (attachView != null) {
            attachView.showChargeBuyNow(response, chargeBuyNowCallBack);
        }
    }

    /**
     * Clamps paragraphIndex into the list range. An empty paragraph gives "", and otherwise the
     * paragraph data from charSpaceIndex onward is returned, cut to maxChar characters.
     */
    public String getTextSpan(int paragraphIndex, int charSpaceIndex, int maxChar) {
        if (paragraphs == null) {
            return null;
        }
        if (paragraphIndex < 0) {
            paragraphIndex = 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            paragraphIndex = paragraphs.size() - 1;
        }
        TextParagraph textParagraph = paragraphs.get(paragraphIndex);
        if (textParagraph.isEmpty2()) {
            return "";
        }
        if (charSpaceIndex < 0) {
            // A negative index falls back to min(data length, 10). A 25-character paragraph then
            // yields characters 10 to 24, and a 6-character one yields "".
            charSpaceIndex = textParagraph.getData().length();
            if (charSpaceIndex > 10) {
                charSpaceIndex = 10;
            }
            LogUtil.debug("index == -1");
        }
        String text = textParagraph.getData().substring(charSpaceIndex);
        if (maxChar != -1 && text.length() > maxChar) {
            text = text.substring(0, maxChar);
        }
        // Carriage returns become spaces, so the returned span stays on one line.
        return text.replace('\r', ' ');
    }

    public void updateStartOffset() {
        // Only the first paragraph decides the page start. An empty list gives 0.
        TextParagraph p = paragraphs == null || paragraphs.size() == 0 ? null : paragraphs.getFirst();
        long startoffset = 0;
        if (p != null) {
            // getLineCount is used as the index of the paragraph's first line on this page. A
            // value above 0 means the paragraph began on an earlier page, so the start is that
            // line's location rather than the paragraph start.
            int startLine = p.getLineCount();
            if (startLine > 0) {
                startoffset = p.getLineLocation(startLine);
            } else {
                startoffset = p.getStart();
            }
        }
        this.startOffset = startoffset;
    }

    /**
     * In page-turn mode 1 the content insets are taken off. For example, a height of 1920 with
     * insets of 60 at the top and 40 at the bottom leaves 1820. Other modes use the full bitmap
     * height.
     */
    public int getUsableHeight() {
        if (ReadSettings.getInstance().getPageTurnMode() == 1) {
            Rect rect = PageTurnHelper.getContentInsets();
            return bitmapHeight - rect.top - rect.bottom;
        }
        return bitmapHeight;
    }

    public void refreshNoteHighlights() {
        LayoutElement renderer = getRenderer();
        // Clearing first means a chapter without notes, or without chapter info, ends with no
        // highlights instead of stale ones.
        renderer.setHighlights(null);

        BookChapterInfo chapterInfo = getChapterInfo();
        List<BookNoteBean> bookNoteBeans = chapterInfo == null ? null : chapterInfo.bookNoteBeans;
        if (bookNoteBeans == null) {
            return;
        }
        ArrayList<LayoutElement.HighlightRect> target = null;
        // Every note is checked against every ReadPageLayout paragraph. Each rectangle a paragraph
        // reports becomes one HighlightRect.
        for (BookNoteBean noteBean : bookNoteBeans) {
            for (TextParagraph paragraph : paragraphs) {
                if (paragraph instanceof ReadPageLayout) {
                    List<Rect> rects = ((ReadPageLayout) paragraph).getNoteRects(this, noteBean);
                    if (rects != null && rects.size() > 0) {
                        int color = noteBean.getColor() & 0x00FFFFFF;
                        // Masking drops the alpha, and the int subtraction wraps it to 0x96 while
                        // the RGB is kept. For example, 0xFFFF0000 becomes 0x96FF0000, alpha 150
                        // of 255.
                        color = color - 0x6A000000;

                        for (Rect rect : rects) {
                            LayoutElement.HighlightRect hr = new LayoutElement.HighlightRect(new RectF(rect), color);
                            if (target == null) {
                                target = new ArrayList<>();
                            }
                            target.add(hr);
                        }
                    }
                }
            }
        }
        // target is still null when no note produced a rectangle, which again leaves the renderer
        // with no highlights.
        renderer.setHighlights(target);
    }

    /**
     * Clamps the index, returns -1 for an empty paragraph, and otherwise passes both coordinates
     * to the paragraph's findLineAtY.
     */
    public int hitTestParagraph(int paragraphIndex, int x, float x0) {
        if (paragraphs == null) {
            return 0;
        }
        if (paragraphIndex < 0) {
            paragraphIndex = 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            paragraphIndex = paragraphs.size() - 1;
        }
        TextParagraph textParagraph = paragraphs.get(paragraphIndex);
        if (textParagraph.isEmpty2()) {
            return -1;
        }
        return textParagraph.findLineAtY(x, x0);
    }

    /**
     * Resets the renderer and each paragraph but keeps the list. clear() empties the list as well.
     */
    public void resetParagraphs() {
        if (null != renderer) {
            renderer.reset();
        }
        if (paragraphs != null) {
            for (TextParagraph item : paragraphs) {
                item.reset();
            }
        }
    }

    public float getRemainHeight() {
        return remainHeight;
    }

    public void interruptLayout() {
        // Has no effect until setParagraphGroup has supplied a group.
        setInterrupted(true);
    }

    /**
     * A null list gives "". Any exception, such as an index outside the list, is logged and gives
     * null, so callers must handle both.
     */
    public String getParagraphTextAt(int index, float x, float y) {
        if (paragraphs == null) {
            return "";
        }
        try {
            return paragraphs.get(index).getTextAt(x, y);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * Passes the interrupt flag on to the paragraph group of this page, if any.
     */
    public void setInterrupted(boolean value) {
        if (paragraphGroup != null) {
            paragraphGroup.setInterrupt(value);
        }
    }

    /**
     * Adds up the tops of paragraphs that have height, each plus the spacing startPralag, until a
     * paragraph's bottom plus spacing reaches y. It then snaps y to a line boundary within that
     * paragraph. A y below endY - startY gives 0.
     */
    public float findOffsetAtY(float y, float startPralag, float lineHeight, float textSize) {
        if (y > endY - startY) {
            return 0;
        }
        float height = getStartY();
        TextParagraph textParagraph = null;
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).getHeight() == 0) {
                continue;
            }

            textParagraph = paragraphs.get(i);

            if (textParagraph.getHeight() + height + startPralag >= y) {
                break;
            }

            if (textParagraph.getHeight() != 0) {
                height += paragraphs.get(i).getHeight() + startPralag;
            }
        }
        if (textParagraph == null)
            return 0;

        // The line is rounded up when the remainder is over 3/4 of the text size. With a top of
        // 100, y 190, a line height of 40 and a text size of 32: 90/40 gives 2, and the remainder
        // 10 is at most 24, so the result is 100 + 2*40 = 180.
        int lineoff = (int) ((y - height) / lineHeight);
        if (((y - height) % lineHeight) > (textSize * 3 / 4)) {
            lineoff++;
        }
        // Capped at the paragraph's last line, currentLine - 1.
        if (lineoff > textParagraph.getCurrentLine() - 1) {
            lineoff = textParagraph.getCurrentLine() - 1;
        }

        // Before the second line, the result is the paragraph top, or the paragraph's bottom for
        // an AbsParagraph.
        if (lineoff < 1) {
            return height + (textParagraph instanceof AbsParagraph ? textParagraph.getHeight() : 0);
        }

        return height + lineoff * lineHeight;
    }

    /**
     * Finds the paragraph whose start offset equals start. The result is its top (from startY plus
     * the top margin) plus one lineHeight per line after the first line shown here. For example, a
     * top of 150, lineCount 5, getLineCount 2 and a line height of 40 give 270. No match gives 0.
     */
    public float getYForLine(long start, int lineCount, float startPralag, float lineHeight) {
        float height = startY + DisplayInfo.getInstance().getTopMargin();
        for (int i = 0; i < paragraphs.size(); i++) {
            TextParagraph textParagraph = paragraphs.get(i);
            if (textParagraph.getStart() == start) {
                return height + (lineCount - textParagraph.getLineCount()) * lineHeight;
            }

            if (paragraphs.get(i).getHeight() != 0) {
                height += textParagraph.getHeight() + startPralag;
            }
        }
        LogUtil.debug("no find");
        return 0f;
    }

    /**
     * Unlike its sibling accessors, an index past the end gives -1 instead of being clamped. An
     * empty paragraph also gives -1.
     */
    public long getOffsetAt(int paragraphIndex, int charSpaceIndex, boolean isGetStart) {
        if (paragraphs == null) {
            return -1;
        }
        if (paragraphIndex < 0) {
            paragraphIndex = 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            return -1;
        }
        TextParagraph textParagraph = paragraphs.get(paragraphIndex);
        if (textParagraph.isEmpty2()) {
            return -1;
        }
        return textParagraph.getOffsetAt(charSpaceIndex, isGetStart);
    }


    public int getMaxYForContent() {
        return maxYForContent;
    }

    public final float getDrawHeight() {
        return drawHeight;
    }

    /**
     * Creates and initialises the renderer the first time it is asked for.
     */
    public LayoutElement getRenderer() {
        if (null == renderer) {
            renderer = new LayoutElement(this);
            renderer.init();
        }
        return renderer;
    }

    public PageInvalidate getInvalidate() {
        return invalidate;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public float getStartY() {
        return startY;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }


    public float getMinYOffset() {
        return minYOffset;
    }

    /** The page's top on the view in the scroll mode, set as the strip is drawn. */
    public void setMinYOffset(float minYOffset) {
        this.minYOffset = minYOffset;
    }

    public boolean hasAdvertiseParagraph() {
        // containsParagraphType compares exact classes, so subclasses of these paragraph types are
        // not counted.
        return containsParagraphType(AdvertiseParagraph.class);
    }

    public boolean hasChapterEndParagraph() {
        return containsParagraphType(ChapterEndChargeParagraph.class, ChapterEndRecommendBookParagraph.class);
    }

    public boolean hasParagraphs() {
        return paragraphs != null && paragraphs.size() > 0;
    }

    public boolean hasBitmapFlag() {
        return hasBitmap;
    }

    /**
     * Null paragraphs and an AbsParagraph whose endLineIndex is 0 are dropped. Each accepted
     * paragraph triggers updateStartOffset, although only the first paragraph affects the result.
     */
    public void addParagraph(TextParagraph e) {
        if (e == null) {
            return;
        }
        if (paragraphs == null) {
            paragraphs = new LinkedList<>();
        }
        if (e instanceof AbsParagraph && e.getEndLineIndex() == 0) {
            return;
        }
        paragraphs.add(e);
        if (e instanceof HighlightParagraph) {
            HighlightParagraph highlight = (HighlightParagraph) e;
            if (renderer != null) {
                renderer.addHighlight(highlight);
            }
        }
        updateStartOffset();
    }

    /**
     * Matches on getClass() == cls, so a subclass does not match its parent. A null or empty class
     * list gives false.
     */
    public boolean containsParagraphType(Class<?>... classes) {
        if (paragraphs == null) {
            return false;
        }
        if (classes == null) {
            return false;
        }
        if (classes.length == 0) {
            return false;
        }

        for (TextParagraph item : paragraphs) {
            if (item == null) {
                continue;
            }
            for (Class<?> cls : classes) {
                if (item.getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the attached view to each paragraph. Nothing happens until attachView is set.
     */
    @MainThread
    public void attachViews() {
        if (paragraphs == null)
            return;
        if (attachView == null)
            return;

        for (TextParagraph item : paragraphs) {
            if (item != null)
                item.onAttach(attachView);
        }
    }

    public boolean hasSpecialParagraph() {
        return containsParagraphType(
                ChineseTypesetParagraph.class,
                DropCapParagraph.class,
                DynamicParagraph.class);
    }

    /**
     * Drops each paragraph's laid-out lines but keeps the paragraphs on the page.
     */
    public void pauseParagraphs() {
        if (paragraphs == null)
            return;
        int N = paragraphs.size();
        for (int i = 0; i < N; i++) {
            TextParagraph paragraph = paragraphs.get(i);
            paragraph.clearLines();
        }
    }

    /**
     * Releases the paragraphs' groups, empties the list and marks the page invalid. endY,
     * drawHeight, maxYForContent and the bitmap size keep their values until setupLayout or
     * layoutParagraph changes them.
     */
    public void clear() {
        clearRenderer();
        if (paragraphs != null) {
            for (TextParagraph item : paragraphs) {
                item.clearGroup();
            }
            paragraphs.clear();
        }
        if (renderer != null) {
            renderer.clear();
        }
        startY = 0;
        isDirty = false;
        isValid = false;
        this.chapterInfo = null;
        startOffset = 0;
    }

    public boolean isEmpty() {
        return (paragraphs == null || paragraphs.size() == 0);
    }

    /**
     * Clears the back-pointers on both neighbours too, so neither neighbour keeps a reference to
     * this page.
     */
    @MainThread
    public void unlinkNeighbors() {
        if (prevPage != null) {
            prevPage.nextPage = null;
            prevPage = null;
        }
        if (nextPage != null) {
            nextPage.prevPage = null;
            nextPage = null;
        }
    }

    public boolean isInScreen() {
        return inScreen;
    }

    /**
     * Unlike clear(), this sets the list and the renderer to null. The lazy accessors and
     * setupLayout rebuild them. The neighbour links and chapterInfo are left in place.
     */
    public void release() {
        releaseRenderer();
        if (paragraphs != null) {
            paragraphs.clear();
            paragraphs = null;
        }
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }
        inScreen = false;
        startY = 0;
    }

    public boolean canHandleTouch(float y) {
        return false;
    }

    public boolean isRendererBusy() {
        if (renderer != null) {
            return renderer.isBusy();
        }
        return false;
    }

    /**
     * Drops the invalidate callback before detaching each paragraph.
     */
    public void detachParagraphs() {
        setInvalidate(null);

        if (paragraphs == null) {
            return;
        }

        for (TextParagraph item : paragraphs) {
            if (item == null) {
                continue;
            }

            item.detach();
        }
    }

    /**
     * Only AbsParagraph items are tested. They are given y with an x of 0.
     */
    public boolean isPointInParagraph(float y) {
        for (TextParagraph item : paragraphs) {
            if ((item instanceof AbsParagraph) && ((AbsParagraph) item).containsY(0, y)) {
                return true;
            }
        }
        return false;
    }

    public void drawNotes(Canvas c, Paint p, BookNoteBean tempNote) {
        for (TextParagraph paragraph : paragraphs) {
            paragraph.drawNote(this, c, p, tempNote);
        }
    }

    /**
     * True when y falls in the spacing gap below a paragraph that ends on this page. For example,
     * with a top of 100, a height of 80 and a spacing of 20, y 190 gives 190 - 100 + 20 = 110 >
     * 80, so true, while y 150 gives 70, so false.
     */
    public boolean isLineBreakAt(float y, float startPra, float lineHeight) {
        if (y > maxYForContent) {
            y = maxYForContent - lineHeight / 2;
        }
        if (y > endY - startY) {
            return false;
        }
        // This local startY is a running paragraph top that hides the field. The walk matches
        // findOffsetAtY except that it compares with a strict >.
        float startY = getStartY();
        TextParagraph textParagraph = null;
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).getHeight() == 0) {
                continue;
            }

            textParagraph = paragraphs.get(i);
            if (textParagraph.getHeight() + startY + startPra > y) {
                break;
            }

            if (textParagraph.getHeight() != 0) {
                startY += paragraphs.get(i).getHeight() + startPra;
            }
        }
        if (textParagraph == null) {
            return false;
        }

        // A paragraph that continues on the next page has no break inside this page.
        if (textParagraph.getEndLineIndex() != -1) {
            return false;
        }

        if (y - startY + startPra > textParagraph.getHeight()) {
            return true;
        }

        return false;
    }


    public float measureParagraph(TextParagraph paragraph, float top, Paint paint) {
        // Runs the full layout with measureOnly false, exactly like layoutParagraph(paragraph,
        // top, paint, false).
        return layoutParagraph(paragraph, top, paint, false);
    }

    public boolean hasStartOffset() {
        // An offset of 0 counts as present. Only negative values mean unknown.
        return startOffset >= 0;
    }

    /**
     * Returns the paragraph's bottom either way, so the caller can tell that it overflowed
     * maxYForContent.
     */
    public float layoutParagraph(TextParagraph paragraph, float top, Paint paint, boolean measureOnly) {
        float paraEndY = paragraph.measureHeight(this, paint, top, measureOnly, maxYForContent, shouldScroll);
        // Splittable paragraphs give back the split offset. Other paragraphs get paragraph spacing
        // added only when they end on this page: endLineIndex is -1, or it is already the last
        // line.
        if (paragraph.canSplit()) {
            paraEndY -= ReadSettings.getInstance().getSplitOffset();
        } else if (paragraph.getEndLineIndex() == -1
                || paragraph.getEndLineIndex() == paragraph.getCurrentLine() - 1) {
            paraEndY += ReadSettings.getInstance().getParagraphSpacing();
        }

        // On overflow, endY keeps its previous value. For example, with startY 0, endY 900,
        // maxYForContent 1000, a text size of 32 and a last line ending at 1040, endY stays 900
        // and drawHeight becomes 868.
        if (paraEndY > maxYForContent &&
                (paragraph.isLastLine() || paragraph instanceof AbsParagraph)) {
            drawHeight = (endY - startY) - (paragraph instanceof AbsParagraph ? 0 : paint.getTextSize());
        } else {
            endY = paraEndY;
            drawHeight = endY - startY - (paragraph instanceof AbsParagraph ? 0 : paint.getTextSize());
        }
        return paraEndY;
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    public void clearRenderer() {
        if (renderer != null) {
            renderer.clear();
        }
    }

    @Override
    public void onTracked() {
        if (paragraphs == null) {
            return;
        }

        for (TextParagraph item : paragraphs) {
            if (item == null) {
                continue;
            }

            item.reportShow();
        }
    }

    /**
     * Offers the touch to each ContentBox in list order, and the first one that consumes it ends
     * the search.
     */
    public boolean dispatchTouch(float x, float y, int action) {
        for (TextParagraph item : paragraphs) {
            if (item instanceof ContentBox) {
                if (((ContentBox) item).onTouch(x, y, action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets startY and sizes the page. With padding 0, 1080×1920 gives no scrolling and 1920×1080
     * gives scrolling. The list and renderer are created if missing, so pooled pages come back
     * usable.
     */
    public void setupLayout(int DW, int DH, int maxYforContent) {
        if (paragraphs == null) {
            paragraphs = new LinkedList<>();
        }

        if (renderer == null) {
            renderer = new LayoutElement(this);
            renderer.init();
        }

        startY = 0;

        DW += bitmapPadding;
        DH += bitmapPadding;
        shouldScroll = DW > DH;
        maxYForContent = maxYforContent;

        this.bitmapHeight = DH;
        this.bitmapWidth = DW;

        // DisplayInfo is a single shared instance, so the page set up last decides its scroll
        // flag.
        DisplayInfo.getInstance().setShouldScroll(shouldScroll);
    }

    public int getParagraphIndexForLine(int line) {
        if (paragraphs == null) {
            return 0;
        }
        int i = 0;
        for (; i < paragraphs.size(); i++) {
            TextParagraph item = paragraphs.get(i);
            if (i <= 0
                    || !isSingleLineParagraph(item)
                    || !isSingleLineParagraph(paragraphs.get(i - 1))) {
                if (isSingleLineParagraph(item)) {
                    line--;
                } else {
                    line -= item.getCurrentLine() - item.getLineCount();
                }
            }
            if (line <= 0) {
                break;
            }
        }
        return i;
    }

    public void setDrawHeight(int newDrawHeight) {
        this.drawHeight = newDrawHeight;
    }

    /**
     * Detaching touches views, so it runs only on the main looper. Off the main thread the page is
     * still unlinked and cleared.
     */
    @Override
    public void onRelease() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            detachParagraphs();
        }

        if (prevPage != null) {
            prevPage.nextPage = null;
            prevPage = null;
        }
        if (nextPage != null) {
            nextPage.prevPage = null;
            nextPage = null;
        }
        clear();
    }

    /**
     * Compares each paragraph's own paragraphIndex field, not its position in this list.
     */
    public boolean hasParagraphAt(int index) {
        if (paragraphs == null) {
            return false;
        }

        for (TextParagraph item : paragraphs) {
            if (item == null) {
                continue;
            }
            if (item.paragraphIndex != index) {
                continue;
            }
            return true;
        }
        return false;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * An index at or past the end falls back to the last paragraph's end offset.
     */
    public long getParagraphEndOffset(int paragraphIndex) {
        if (paragraphs == null) {
            return 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            return paragraphs.getLast().getEnd();
        } else {
            return paragraphs.get(paragraphIndex).getEnd();
        }
    }

    public void onFirstDraw(boolean firstDraw) {
    }

    /**
     * Any Throwable from the lookup is logged, and a ParaInfo of all zeros is returned instead.
     */
    public ParaInfo findParaInfo(float y, float startPralag, float lineHeight) {
        ParaInfo paraInfo = new ParaInfo();
        try {
            findParaInfoInto(y, startPralag, lineHeight, paraInfo);
        } catch (Throwable e) {
            LogUtil.debug(e);
            paraInfo.lineIndex = 0;
            paraInfo.drawY = 0;
            paraInfo.paraIndex = 0;
        }
        return paraInfo;
    }

    public void setHasBitmap(boolean hasBitmap) {
        this.hasBitmap = hasBitmap;
    }

    /**
     * Considers only ReadPageLayout paragraphs that have height and cannot split. Each one's
     * getLineHeight value serves as the base y that lines are counted from.
     */
    public void findParaInfoInto(float y, float startPralag, float lineHeight, TextPage.ParaInfo para) {
        if (y > maxYForContent) {
            y = maxYForContent - lineHeight / 2;
        }

        // the layout paragraph containing y, else the last layout paragraph above it
        TextParagraph textParagraph = null;
        for (int index = 0; index < paragraphs.size(); index++) {
            TextParagraph paragraph = paragraphs.get(index);
            if (paragraph.getHeight() == 0
                    || paragraph.canSplit()
                    || !(paragraph instanceof ReadPageLayout)) {
                continue;
            }

            textParagraph = paragraph;
            if (y <= ((ReadPageLayout) paragraph).getLineHeight() + paragraph.getHeight()) {
                break;
            }
        }

        if (textParagraph == null) {
            para.lineIndex = 0;
            para.drawY = 0;
            para.paraIndex = 0;
        } else {
            float drawY = ((ReadPageLayout) textParagraph).getLineHeight();
            // For example, with a base of 200, a lineHeight of 50, y 375, getLineCount 2,
            // endLineIndex -1 and currentLine 6: 175/50 gives 3, plus 2 gives 5, and the cap of 5
            // keeps it. drawY is then 200 + 3*50 = 350.
            int line = (int) ((y - drawY) / lineHeight);

            line = Math.max(0, line);

            line += textParagraph.getLineCount();

            // The cap is the last line shown on this page. That is the paragraph's last line when
            // it ends here, and endLineIndex otherwise.
            if (textParagraph.getEndLineIndex() == -1) {
                line = Math.min(line, textParagraph.getCurrentLine() - 1);
            } else {
                line = Math.min(line, textParagraph.getEndLineIndex());
            }

            drawY += (line - textParagraph.getLineCount()) * lineHeight;

            // A DynamicParagraph replaces both values with its own lookup. If that throws, the
            // values computed above are kept.
            if (textParagraph instanceof DynamicParagraph) {
                try {
                    drawY = ((DynamicParagraph) textParagraph).getLineYAt(y);
                    line = ((DynamicParagraph) textParagraph).getLineIndexAtY(y);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            para.lineIndex = line;
            para.drawY = drawY;
            para.paraIndex = paragraphs.indexOf(textParagraph);
        }
    }

    public void setInScreen(boolean rule) {
        inScreen = rule;
    }

    /**
     * A y outside startY..endY returns all zeros. y is first clamped to half a line above
     * maxYForContent. Paragraph tops start at startY plus the top margin, and each adds its height
     * plus startPralag.
     */
    public ParaInfo findParaInfoByY(float y, float startPralag, float lineHeight) {
        ParaInfo para = new ParaInfo();
        int index = 0;
        if (y > maxYForContent) {
            y = maxYForContent - lineHeight / 2;
        }
        if (y > endY) {
            return para;
        }
        if (y < startY) {
            return para;
        }

        float itemY = getStartY();
        itemY += DisplayInfo.getInstance().getTopMargin();

        TextParagraph textParagraph = null;
        if (paragraphs == null) {
            paragraphs = new LinkedList<>();
        }

        for (index = 0; index < paragraphs.size(); index++) {
            if (paragraphs.get(index).getHeight() == 0) {
                continue;
            }

            textParagraph = paragraphs.get(index);

            // stop at the paragraph reaching below y, or reaching into the last line of the page
            if (textParagraph.getHeight() + itemY + startPralag > 0.001f + y) {
                break;
            }

            if (textParagraph.getHeight() + itemY + startPralag > endY - lineHeight) {
                break;
            }

            if (textParagraph.getHeight() != 0) {
                itemY += paragraphs.get(index).getHeight() + startPralag;
            }
        }
        if (textParagraph == null) {
            return para;
        }

        // Reached when no paragraph stopped the walk. The index is pinned to the last item, while
        // textParagraph stays the last paragraph that has height.
        if (index == paragraphs.size()) {
            index -= 1;
            LogUtil.error("findParaInfo out of range ...........................................");
        }
        para.paraIndex = index;

        int line = 0;

        float textTopY = y - itemY;

        // A y past every line selects the last line shown here, relative to its first line on the
        // page.
        if (textTopY >= textParagraph.getCurrentLine() * lineHeight) {
            line = textParagraph.getCurrentLine() - textParagraph.getLineCount() - 1;
        } else {
            line = (int) (textTopY / lineHeight);

            float remainHeight = textTopY % lineHeight;
            // A remainder within 0.01 of a full line is float error, so it counts as the next
            // line. For example, 119.995/40 gives 2 with a remainder of 39.995, which becomes 3.
            if (Math.abs(remainHeight - lineHeight) < 0.01) {
                line++;
            }
        }

        // Steps back one line when that line's bottom would pass the paragraph's height plus 0.1.
        if ((line + 1) * lineHeight > textParagraph.getHeight() + 0.1f) {
            line--;
        }

        // Stores a character offset, capped at the last line and never below 0, in lineIndex.
        int charSpace = textParagraph.getCharOffset(
                line >= textParagraph.getCurrentLine() ? textParagraph.getCurrentLine() - 1 : line);
        para.lineIndex = charSpace >= 0 ? charSpace : 0;

        // An empty paragraph places drawY at its bottom. Otherwise drawY is the top of the chosen
        // line.
        itemY += textParagraph.isEmpty2() ? textParagraph.getHeight() : line * lineHeight;

        para.drawY = itemY;
        return para;
    }

    /**
     * Passes the keyword to every paragraph as note text.
     */
    public void setKeyword(String keyword) {
        if (paragraphs == null)
            return;

        int N = paragraphs.size();
        for (int i = 0; i < N; i++) {
            paragraphs.get(i).setNoteText(keyword);
        }
    }

    public int findLineHead(int tLine) {
        if (paragraphs == null) {
            return 0;
        }
        int temp = tLine;
        TextParagraph textParagraph = null;
        int remain = 0;
        int i = 0;
        // once past the end, keeps counting on the last paragraph
        while (true) {
            if (paragraphs.size() == 0) {
                return 0;
            }

            // Past the end, the walk keeps subtracting the last paragraph's span. It stops with
            // remain 0 if that span is 0.
            if (i >= paragraphs.size()) {
                i = paragraphs.size() - 1;
                if (textParagraph != null
                        && paragraphs.get(i).getCurrentLine() - textParagraph.getLineCount() == 0) {
                    LogUtil.debug("findParaLineHead error line: " + tLine);
                    break;
                }
            }

            textParagraph = paragraphs.get(i);

            temp -= textParagraph.getCurrentLine() - textParagraph.getLineCount();

            if (temp <= 0) {
                remain = temp;
                break;
            }
            i++;
        }

        return textParagraph.getLineBreak(remain + textParagraph.getCurrentLine() - 1);
    }

    public void setRemainHeight(float pageRemainHeight) {
        remainHeight = pageRemainHeight;
    }

    public long getParagraphStartOffset(int paragraphIndex) {
        if (paragraphs == null) {
            return 0;
        }

        if (paragraphIndex >= paragraphs.size()) {
            return paragraphs.getLast().getStart();
        } else {
            return paragraphs.get(paragraphIndex).getStart();
        }
    }

    public void setLatest(boolean value) {
        // Has no effect until the renderer exists.
        if (renderer != null) {
            renderer.setLatest(value);
        }
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void setMaxYForContent(int maxYForContent) {
        this.maxYForContent = maxYForContent;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setInvalidate(PageInvalidate invalidate) {
        this.invalidate = invalidate;
    }

    /**
     * Clamps the index. An empty paragraph gives preX truncated to an int, and otherwise the width
     * is measured against the page's bitmap width and scroll mode.
     */
    public float getXOffsetAt(int paragraphIndex, int charSpaceIndex, float preX, int xOffsetAtLine) {
        if (paragraphs == null) {
            return 0;
        }
        if (paragraphIndex < 0) {
            paragraphIndex = 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            paragraphIndex = paragraphs.size() - 1;
        }
        TextParagraph textParagraph = paragraphs.get(paragraphIndex);
        if (textParagraph.isEmpty2()) {
            return (int) preX;
        }
        return textParagraph.measureLineWidth(bitmapWidth, charSpaceIndex, preX, xOffsetAtLine, shouldScroll);
    }

    /**
     * The group is stored even when there is no list. Paragraphs are updated from an array copy,
     * the copy is retried once if it throws, and the method returns without changes if the copy
     * fails twice.
     */
    public void setParagraphGroup(ParagraphGroup paragraphGroup) {
        this.paragraphGroup = paragraphGroup;
        if (this.paragraphs == null)
            return;
        Object[] array = null;
        try {
            array = this.paragraphs.toArray();
        } catch (Exception e) {
            try {
                array = this.paragraphs.toArray();
            } catch (Exception e1) {
                array = null;
            }
        }

        if (array == null) {
            return;
        }

        int N = array.length;
        for (int i = 0; i < N; i++) {
            if (array[i] instanceof TextParagraph)
                ((TextParagraph) array[i]).setGroup(paragraphGroup);
        }
    }

    /**
     * Clamps the index. An empty paragraph gives sizeFactor truncated to an int, and otherwise the
     * result comes from the paragraph's getLineOffsetX.
     */
    public float getHeightAt(int paragraphIndex, int charSpaceIndex, float sizeFactor) {
        if (paragraphs == null) {
            return 0;
        }
        if (paragraphIndex < 0) {
            paragraphIndex = 0;
        }
        if (paragraphIndex >= paragraphs.size()) {
            paragraphIndex = paragraphs.size() - 1;
        }
        TextParagraph textParagraph = paragraphs.get(paragraphIndex);
        if (textParagraph.isEmpty2()) {
            return (int) sizeFactor;
        }
        return textParagraph.getLineOffsetX(charSpaceIndex, sizeFactor);
    }

    /**
     * A negative value makes hasStartOffset false and sends resolveStartOffset to the neighbouring
     * pages.
     */
    public void setStartOffset(long value) {
        this.startOffset = value;
    }

    /** True for a page wider than high, whose content scrolls within the page. */
    public boolean isScrollable() {
        return shouldScroll;
    }

}
