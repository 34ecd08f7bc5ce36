package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.ChapterLoader;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.text.warehouse.PageHelper;
import com.tormelin.commonlib.utils.LogUtils;

import java.io.IOException;

public class TextDraw extends View implements GestureDetector.OnGestureListener,
        PageBitmapHolder, PageInvalidate {

    private static final int LONG_DELAY = 5000;
    public static int defaultTheme = DeviceInfo.getDefaultTheme();
    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_SCROLL_ALT = 3;
    public static int MODE_DEFAULT = 1;
    private Scroller scroller;
    private NoteDrawer pageLayout;
    private Scroller drawPageBitmap;
    private long lastAnimTime;
    private int touchSlop;
    private PageTurnController pageTurner;
    private int pageIndex;
    private ReadSettings settings;
    private TextDrawState drawState;
    private boolean canTurn;
    private ChapterLoader chapterLoader;
    private boolean nextPending;
    private int textSize;
    private boolean canScroll;
    private int lineSpacing;
    private boolean brightnessChanged;
    private boolean isPreloading;
    private PageBitmapHolder.PageBitmapCallBack pageBitmapCallBack;
    private final byte[] lock = new byte[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scrollOffset = 0.0f;
    private Handler handler = null;
    /**
     * 页缓存
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);
    private volatile boolean drawing = false;
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean interceptTouch = false;
    private volatile boolean animating = false;
    private boolean animating2 = false;
    private int lastDrawIndex = 0;
    private boolean getPendingFlag = false;
    private boolean hasPendingFlip = false;
    private boolean firstLayout = true;
    private boolean isFlipping = false;
    private boolean dragging = false;
    private boolean turnAnimating = false;
    private boolean busy = false;
    private boolean isLongPressed = false;
    private boolean dirty = false;
    private boolean brightnessGesture = false;
    private boolean brightnessShow = false;
    private int endPageIndex = -1;
    private boolean prepared = false;
    private boolean forcePageTurn = false;
    private boolean chapterJumpEnabled = true;
    private int chapterSwitchState = TextDraw.MODE_NORMAL;
    private boolean brightnessAdjusting = false;
    private boolean emptyView = false;
    private boolean dirty2 = false;
    private Handler animHandler = null;
    private float rollingCurrentY;
    private float lastY;
    private float downY;
    private float startX;
    private float startY;
    private long lastActionTime2;
    private boolean isMoved;
    private Bitmap cacheBitmap;
    private volatile boolean isInitialized;
    private int lastCharIndex;
    private long lastActionTime;
    private Runnable delayedRunnable;
    private long downTime;
    private NoteDrawer.LayoutCallback layoutCallback;
    BitmapPool[] pageBitmaps;

    public static class PageInfo {

        public int pageIndex = 0;
        public float pageOffset = 0.0f;
    }

    public boolean hitTestText(float y) {
        if (pageCache == null)
            return false;

        if (settings.getPageMode() == 1) {

            TextPage page = pageCache.getSlot(2);

            return (page != null && !(y < page.getTop())
                    && !(y > page.getBottom())) ? page.isTextAt(y) : false;
        } else {

            if (pageCache.size() == 0) {
                return false;
            }

            // Converts a touch Y into a scroll position, with the sign chosen by the direction of
            // scrollOffset and padding removed. Example: scrollOffset 300, y 100, padding 20 gives
            // 380.
            float tempY = scrollOffset <= 0 ? scrollOffset - y + getPaddingTop() : scrollOffset + y - getPaddingTop();
            PageInfo pageInfo = getPageInfo(tempY, false);
            TextPage page = pageCache.get(pageInfo.pageIndex);

            if (pageInfo.pageIndex > pageCache.size() || page == null) {
                return false;
            }

            // 空页取上一页
            if (page.getParagraphs().size() == 0 && pageInfo.pageIndex != 0) {
                page = pageCache.get(pageInfo.pageIndex - 1);
            }

            return page.isTextAt(y);
        }
    }

    public void recycleBitmaps2() {

        // The loader timeout is cancelled even when there are no bitmaps to recycle.
        if (chapterLoader != null) {
            chapterLoader.cancelTimeout();
        }
        if (pageBitmaps == null) {
            return;
        }
        for (BitmapPool pageBitmap : pageBitmaps) {
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
        }
    }

    public void redrawPages(boolean hasText) {
        if (pageCache == null) {
            return;
        }
        for (BitmapPool pageBitmap : pageBitmaps) {
            pageBitmap.refresh(hasText);
        }

    }

    public void resetDrawState() {
        lastCharIndex = -1;
        BookManager.setCurrent(null, null);
    }

    public void applyPaintSettings() {
        paint.setTextSize(this.textSize);
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1.0f);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.getTypeface(settings.getFontName()));
    }

    public void suspendDrawing() {
        chapterJumpEnabled = false;
    }

    public boolean hasPendingPages() {
        // Reports false while paused, even when pages are cached.
        return (animating) ? false
                : (pageCache != null && pageCache.size() > 0) ? true : false;
    }

    public void disableInput() {
        firstLayout = false;
    }

    public boolean hasPages() {
        return pageCache != null && pageCache.size() > 0;
    }

    public boolean isBlocked() {
        return busy;
    }

    public boolean isTwoPageMode() {
        return settings.getPageMode() == 1;
    }

    public void resetTurnState() {
        chapterSwitchState = MODE_NORMAL;
        chapterJumpEnabled = true;
    }

    public boolean isLandscape(float x) {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. The x argument is not used.
        return brightnessGesture && getResources().getConfiguration().orientation == 2;
    }

    public void enableInput() {
        firstLayout = true;
    }

    public boolean isUpdating() {
        return isLongPressed;
    }

    public void cancelTurn() {
        // 取消翻页
        if (!turnAnimating) {
            animating2 = false;
            interceptTouch = false;
            scroller.forceFinished(true);
            refreshOnUiThread();
            refreshView();
        }
    }

    public boolean isLongPressing() {
        return this.brightnessChanged;
    }

    public boolean turnPageDefault() {
        return turnPage(false);
    }

    public final void getCurrentPageInfo(PageInfo pageInfo, float absOffset) {
        if (ReadSettings.getInstance().getPageMode() == 1) {
            // Paged mode always reports slot 2 at offset 0.
            pageInfo.pageIndex = 2;
            pageInfo.pageOffset = 0;
        } else {
            computePageInfo(pageInfo, absOffset, false);
        }
    }

    public boolean isPaused() {
        return animating;
    }

    /**
     * Always returns true so the caller treats the event as consumed, even when a panel or menu
     * was handled instead or an exception was logged. The checks run in priority order and the
     * first match wins.
     */
    public boolean turnPage(boolean manual) {

        if (isBlocked()) {
            if (handler != null)
                handler.sendEmptyMessage(-8);
            return true;
        }
        if (canScroll) {
            if (handler != null)
                handler.sendEmptyMessage(-2);
            return true;
        }
        if (brightnessShow) {

            if (handler != null)
                handler.sendEmptyMessage(-12);
            return true;
        }

        if (getPendingFlag) {
            toggleMenu();
            return true;
        }

        if (hasPendingFlip) {
            toggleToolbarView();
            return true;
        }
        try {

            if (settings.isAnimationEnabled()) {
                if (settings.getPageTurnEffect() == 0) {
                    turnPageAnimated(1);

                    if(startPageTurn(manual)) {
                        animating2 = true;
                        startPageTurnAnimation(1);
                    }
                } else {
                    turnPageInstant(1);
                    if (startPageTurn(manual)) {
                        animating2 = true;
                        startTurnAnimation(1);
                    }
                }
            } else {//不需要动画
                // isPreloading is true only for the duration of the silent turn. If that turn
                // throws, the flag stays true, because the catch below does not reset it.
                isPreloading = true;
                turnPageSilently();
                isPreloading = false;
            }
        } catch (Exception e) {
            LogUtil2.printException(e);
        }
        return true;

    }

    public boolean isRollingFlag() {
        return this.canScroll;
    }

    /**
     * 静默翻页
     */
    public boolean turnPageSilently() throws IOException {
        return startPageTurn(false);
    }

    public boolean isSinglePageScrollable() {
        return chapterSwitchState == MODE_NORMAL
                && settings.getPageMode() == 1
                && settings.isAnimationEnabled();
    }

    public boolean startPageTurn(boolean switchChapter) throws IOException {
        if (pageCache == null || pageCache.size() == 0) {
            return false;
        }
        // Each call removes the pending message 0 and posts it again 1000 ms later, so a burst of
        // turns produces a single message after the last one.
        if (animHandler != null) {
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // In paged mode slot 2 is the current page and slot 1 is the neighbour being turned to. If
        // slot 1 is empty, no animation runs, and a chapter switch is posted only when slot 2 is
        // dirty.
        if (settings.getPageMode() == 1) {
            TextPage pageBitmap = pageCache.getSlot(1);

            if (pageBitmap == null || pageBitmap.getParagraphs() == null || pageBitmap.getParagraphs().size() <= 0) {
                pageBitmap = pageCache.get(2);

                if (pageBitmap != null && pageBitmap.isDirty) {
                    postPageSwitch(switchChapter);
                }

                return false;
            }

            // A turn is refused while any animation flag is set, so overlapping turns cannot
            // start.
            if (animating2 || animating || turnAnimating) {
                return false;
            }

            PageFlipRunnable.kickScroll(callbackRunnable, -1);

        } else {
            // In scroll mode a scrollOffset that is not negative means there is no page left to
            // scroll to, so a chapter switch is posted instead.
            if (scrollOffset >= 0) {
                postPageSwitch(switchChapter);
                return false;
            }
            PageFlipRunnable.kickScroll(callbackRunnable, -1);
        }
        return true;
    }

    int indexOfPage(TextPage page) {
        for (int i = 0; i < pageCache.size(); i++) {
            // Pages are compared by identity, not by equals.
            if (pageCache.get(i) == page) {
                return i;
            }
        }

        return -1;
    }

    public boolean isChapterEnd() {
        if (!hasCurrentBook() || BookManager.getCurrent() == null) {
            return false;
        }

        BookNoteBean noteBean = BookManager.getCurrentNote();

        if (noteBean == null) {
            return false;
        }

        PageInfo pageInfo = new PageInfo();
        getCurrentPageInfo(pageInfo, scrollOffset);

        TextPage page = pageCache.get(pageInfo.pageIndex);

        if (page == null) {
            return false;
        }

        // A page whose content has not been loaded yet counts as the end of the chapter.
        if (!page.isLoaded()) {
            return true;
        }

        BookChapterInfo chapter = page.chapterInfo;

        if (chapter == null) {
            return false;
        }

        if (ReadSettings.getInstance().getPageMode() == 1 && !page.hasNextPage()) {
            return true;
        }

        long endOffset = page.getEndOffset();

        if (endOffset <= 0) {
            return false;
        }

        // The end is reached when the note lies at or past this page's end offset in the same
        // chapter, or when the page already belongs to a later chapter.
        return (BookManager.getCurrent().chapterIndex == chapter.chapterIndex && noteBean
                .getOffset() >= endOffset)
                || BookManager.getCurrent().chapterIndex < chapter.chapterIndex;
    }

    public void updateTextSize() {

        int margin = 12;
        // Example: font level 4 with a scaled density of 2.0 gives (4 + 12) * 2 + 0.5 = 32.5,
        // which is truncated to 32. Adding 0.5 rounds to the nearest whole number.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textSize = Float.valueOf(0.5f + (settings.getFontSizeLevel() + margin) * scale)
                .intValue();
        paint.setTextSize(this.textSize);
    }

    public boolean hasNextChapter() {
        // Scroll mode with no pages reports true, and scroll mode with pages always reports false.
        // Paged mode reports true when slot 3 is missing, empty or dirty.
        if (settings.getPageMode() != 1 && (pageCache == null || pageCache.size() == 0)) {
            return true;
        }

        if (settings.getPageMode() == 1) {
            TextPage page = pageCache.getSlot(3);

            return (page == null || page.getParagraphs() == null
                    || page.getParagraphs().size() <= 0 || page.isDirty);

        } else {
            return false;
        }
    }

    public void refreshCurrentPage() {
        if (!hasPages2()) {
            return;
        }

        pageBitmaps[1].refresh(true);
    }

    public boolean hitTestLink(float y) {
        if (pageCache == null)
            return false;

        if (settings.getPageMode() == 1) {

            TextPage page = pageCache.getSlot(2);

            return (page != null && !(y < page.getTop())
                    && !(y > page.getBottom())) ? page.isLinkAt(y) : false;
        } else {

            if (pageCache.size() == 0) {
                return false;
            }

            float tempY = scrollOffset <= 0 ? scrollOffset - y + getPaddingTop() : scrollOffset + y - getPaddingTop();
            PageInfo pageInfo = getPageInfo(tempY, false);
            TextPage page = pageCache.get(pageInfo.pageIndex);

            if (pageInfo.pageIndex > pageCache.size() || page == null) {
                return false;
            }

            // 空页取上一页
            if (page.getParagraphs().size() == 0 && pageInfo.pageIndex != 0) {
                page = pageCache.get(pageInfo.pageIndex - 1);
            }

            // Unlike hitTestText, this tests the offset inside the page, not the raw touch Y.
            return page.isLinkAt(pageInfo.pageOffset);
        }
    }

    public final boolean isLoadingChapter() {
        return pageLayout.isActive();
    }

    public void cancelDelayed(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public final boolean isChapterReady() {
        return pageLayout.isActive();
    }

    /**
     * offsets[0] 为当前字符位置, offsets[1] 为章节文件大小(无章节时为 10000)
     */
    public void getCurrentCharOffsets(long[] offsets) {
        if (settings.getPageMode() == 1) {
            getPageOffsets(offsets);
            return;
        }

        if (pageCache == null || pageCache.size() == 0) {
            return;
        }
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
        int index = pageInfo.pageIndex;
        if (index < 0 || index >= pageCache.size()) {
            return;
        }
        if (pageCache.get(index) == null) {
            return;
        }
        try {
            TextPage page = pageCache.get(index);
            // An empty page reports the offset of the last line of the previous page's last
            // paragraph.
            if (page.getParagraphs().size() == 0) {
                TextParagraph paragraph = (TextParagraph) pageCache.get(index - 1).getParagraphs().getLast();
                offsets[0] = paragraph.getCharOffset(paragraph.getLineCount() - 1);

            } else {
                TextPage.ParaInfo lineToPara = page.locateLine(pageInfo.pageOffset, settings.getParagraphSpacing(), textSize + lineSpacing);

                offsets[0] = ((TextParagraph) page.getParagraphs()
                        .get(lineToPara.paraIndex))
                        .getCharOffset(lineToPara.lineIndex);

            }
            offsets[1] = page.getChapterInfo() == null ? 10000
                    : page.getChapterInfo().fileSize;
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    public boolean isPreviewingState() {
        return this.dragging;
    }

    public void resetScroll() {
        // scrollTo is called only when the view was scrolled away from its origin.
        if (this.lastDrawIndex != 0) {
            scrollTo(0, 0);
            this.lastDrawIndex = 0;
        }
        scrollOffset = 0;
        updateLineMetrics();
    }

    public void getPageOffsets(long[] offsets) {
        // Both offsets are zeroed first, so a missing current page reports 0 and 0.
        offsets[0] = 0;
        offsets[1] = 0;

        if (pageCache == null) {
            return;
        }
        TextPage page = pageCache.getSlot(2);
        if (page != null) {
            offsets[0] = page.getStartOffset();
            BookChapterInfo chapter = page.getChapterInfo();
            if (chapter != null) {
                offsets[1] = chapter.fileSize;
            } else {
                offsets[1] = 10000;
            }
        }
    }

    public boolean isTurnRunning() {
        return animating2;
    }

    @Override
    public TextPage getCurrentPageBitmap() {
        return PageHelper.getCurrentPage(this);
    }

    public StringBuilder getNoteText(BookNoteBean noteBean) {
        StringBuilder outText = new StringBuilder();
        if (ReadSettings.getInstance().getPageMode() == 1) {
            TextPage currPage = pageCache.getSlot(2);
            StringBuilder pageBuilder = buildNoteText(currPage, noteBean);
            if (pageBuilder != null) {
                outText.append(pageBuilder.toString());
            }
        } else {
            int count = pageCache.size();

            for (int i = 0; i < count; i++) {
                TextPage page = pageCache.get(i);
                if (page == null || !page.isVisible()) {
                    continue;
                }

                StringBuilder pageBuilder = buildNoteText(page, noteBean);
                if (pageBuilder != null) {
                    outText.append(pageBuilder.toString());
                }
            }
        }

        // 去掉末尾的分隔字符
        if (outText.length() > 0) {
            outText.setLength(outText.length() - 1);
        }

        return outText;
    }

    public boolean isLoadingState() {
        return drawing;
    }

    @Override
    public void setPageBitmapCallBack(PageBitmapHolder.PageBitmapCallBack callback) {
        pageBitmapCallBack = callback;
    }

    public TextParagraph findNoteParagraph(BookNoteBean noteBean) {
        TextParagraph paragraph = null;
        if (ReadSettings.getInstance().getPageMode() == 1) {
            TextPage page = pageCache
                    .get(2);
            paragraph = findParagraphByNote(page, noteBean);

        } else {
            // In scroll mode the first page that holds a matching paragraph wins.
            for (int i = 0; i < pageCache.size(); i++) {
                TextPage page = pageCache.get(i);

                if (page == null) {
                    continue;
                }

                paragraph = findParagraphByNote(page, noteBean);

                if (paragraph != null) {
                    break;
                }
            }
        }
        return paragraph;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onPageBitmapReady(TextPage bitmap) {
        if (bitmap == null || pageCache == null || pageCache.size() == 0) {
            return;
        }

        bitmap.markReady();

        // The page is marked ready even when the redraw is skipped during a turn or while touch is
        // intercepted.
        if (animating2 || this.canTurn || interceptTouch) {
            return;
        }

        if (pageCache.size() == 1) {
            refreshOnUiThread();
        }

        if (ReadSettings.getInstance().getPageMode() != 1) {
            // A redraw happens only when the ready page is the same object that a bitmap pool
            // currently shows. Paged mode checks only pool 1.
            for (BitmapPool pageBitmap : pageBitmaps) {
                TextPage page = pageBitmap.getPage();

                if (page != null && page == bitmap
                        && page.getStartOffset() == bitmap.getStartOffset()) {
                    invalidate();
                    break;
                }
            }
        } else {
            TextPage page = pageBitmaps[1].getPage();

            if (page != null && page == bitmap
                    && page.getStartOffset() == bitmap.getStartOffset()) {
                invalidate();
            }
        }

        // Message 3327 is sent only on the first ready page. After that the flag stays set and no
        // further message is sent.
        if (!brightnessAdjusting) {
            brightnessAdjusting = true;
            handler.sendEmptyMessage(3327);
        }
    }

    /**
     * 获取翻页方向: 1 或 2 为翻页方向, 0 为不翻页
     */
    public int calcTurnDirection(float currentX, float downX, int turnWay) {
        int width = getWidth();
        float offset = downX - currentX;
        // With turnWay 1, a rightward drag past width/24 gives 1, but a leftward drag needs the
        // larger fixed SWIPE_THRESHOLD to give 2. turnWay 2 mirrors this.
        if (turnWay == 1 && offset < -width / 24) {
            return 1;
        } else if (turnWay == 1 && offset > PageTurnHelper.SWIPE_THRESHOLD) {
            return 2;
        } else if (turnWay == 2 && offset > width / 24) {
            return 2;
        } else if (turnWay == 2 && offset < -PageTurnHelper.SWIPE_THRESHOLD) {
            return 1;
        } else if (turnWay == 1 && currentX < width >> 1) {
            if (ReadSettings.getInstance().isReverseTapTurn()) {
                return 2;
            } else {
                return 1;
            }

        } else if (turnWay == 1 && currentX > width >> 1) {
            return 2;
        } else if (turnWay == 2 && currentX > width >> 1) {
            return 2;
        } else if (turnWay == 2 && currentX < width >> 1) {
            if (ReadSettings.getInstance().isReverseTapTurn()) {
                return 2;
            } else {
                return 1;
            }
        }

        // This is reached only when turnWay is neither 1 nor 2, or when a tap lands exactly on the
        // midpoint.
        int threshold = PageTurnHelper.SWIPE_THRESHOLD;
        if (offset < -threshold) {
            return 1;
        }

        if (offset > threshold) {
            return 2;
        }

        // Fallback tap zones: the left third turns to 1, or to 2 when reverse tap is set, and the
        // right third turns to 2. The middle third gives 0.
        if (downX < width / 3) {
            if (ReadSettings.getInstance().isReverseTapTurn()) {
                return 2;
            } else {
                return 1;
            }
        } else if (downX > width * 2 / 3) {
            return 2;
        }
        return 0;
    }

    public boolean isFlippingState() {
        return this.isFlipping;
    }

    @Override
    public void computeScroll() {
        if (!isRollingSupported()) {
            if (settings.getPageMode() == 1) {
                if (settings.isAnimationEnabled()) {
                    if (settings.getPageTurnEffect() == 0) {

                        if (scroller.computeScrollOffset()) {

                            int x = scroller.getCurrX();
                            int y = scroller.getCurrY();
                            pageTurner.updateFlip(x, y, false);
                            postInvalidate();

                            // The chapter switch fires once the flip passes one third of the final
                            // X. Both branches set MODE_SCROLL_ALT, so each switch runs at most
                            // once per animation.
                            if (x <= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_ALT) {

                                stopAllScroll();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            } else if (x >= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_FLIP_ALT) {

                                schedulePageSwitch();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            }

                            // Aborting on the exact final position makes isFinished() true on this
                            // same frame, so the state is reset without waiting for another tick.
                            if (x == scroller.getFinalX() && y == scroller.getFinalY()) {
                                scroller.abortAnimation();
                            }

                            if (scroller.isFinished()) {
                                turnAnimating = false;
                                animating2 = false;
                                pageTurner.setAnimating(false);
                                pageTurner.finishAnimation();

                                refreshOnUiThread();
                            }
                        } else {

                            if (pageTurner != null) {
                                pageTurner.finishAnimation();
                            }
                        }

                    } else {

                        if (scroller.computeScrollOffset()) {

                            int x = scroller.getCurrX();
                            int y = scroller.getCurrY();
                            pageTurner.updateSlide(x, y);
                            postInvalidate();

                            if (x <= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_ALT) {
                                stopAllScroll();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            } else if (x >= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_FLIP_ALT) {
                                schedulePageSwitch();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            }

                            if (x == scroller.getFinalX() && y == scroller.getFinalY()) {
                                scroller.abortAnimation();
                            }

                            if (scroller.isFinished()) {
                                turnAnimating = false;
                                animating2 = false;
                                pageTurner.setAnimating(false);

                                refreshOnUiThread();
                            }
                        }
                    }

                } else {//不需要动画
                    refreshOnUiThread();
                }
            }
            return;
        }

        if (drawPageBitmap.computeScrollOffset()) {
            int offsetX = drawPageBitmap.getCurrX();
            int offsetY = drawPageBitmap.getCurrY();
            rollingCurrentY = offsetY;

            pageTurner.updateRolling(offsetX, offsetY);

            // Here the switch threshold is two thirds of the final Y, computed with integer
            // division first: a final Y of 1000 gives 333 * 2 = 666.
            if (offsetY >= drawPageBitmap.getFinalY() / 3 * 2 && chapterSwitchState == MODE_ALT) {

                stopAllScroll();
                chapterSwitchState = MODE_SCROLL_ALT;
            }

            // 滚动结束后复位状态
            if (offsetY == drawPageBitmap.getFinalY()) {
                animating2 = false;
                rollingCurrentY = 0;

                pageTurner.updateRolling(0, 0);

                turnAnimating = false;

                // When the turn succeeds and no preview is needed, the method returns early, so
                // pageTurner.setAnimating(false) below is skipped on that path.
                if (tryTurnPage()) {
                    if (!isPreviewNeeded()) {
                        resetPageCache();
                        animating2 = false;
                        nextPending = false;
                        canTurn = false;
                        return;
                    } else {
                        handlePendingEvents(false);
                    }
                }

                pageTurner.setAnimating(false);

            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public void invalidatePage() {
        invalidate();
    }

    public int getLineOffset(int y) {

        if (pageCache == null) return 0;

        try {
            // Any exception, including a missing slot 2, yields 0.
            return pageCache.getSlot(2).getLineTop(y);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
