package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.MainThread;
import com.tormelin.ActivityResolver;
import com.tormelin.bookread.NoteCache;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.lib.bookplayer.PlayData;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.ReadStateHistory;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.Ad9085Paragraph;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.text.warehouse.PageProvider;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageProvider,
        TextPanel {
    private static final int AUTO_TURN_DELAY = 5000;
    private static final int INVALID_INDEX = -1;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_DEFAULT = 1;
    private Scroller scroller;
    private NoteDrawer pageLayout;
    private Scroller rollingScroller;
    private int lastDrawIndex;
    private float lastDistance;
    private PageTurnController pageTurner;
    private int pageTurnDistance;
    private PageBitmapHolder currentPage;
    private ReadSettings settings;
    private PageBitmapHolder nextPage;
    private PanelState panelState;
    private boolean canTurn;
    private boolean hasNextChapter;
    private int textSize;
    private boolean canScroll;
    private int lineSpacing;
    private WaterMarkPaintHelper drawState;
    private boolean isPreloading;
    private Rect touchRect;
    private int lastMenuState;
    private PageProvider.Callback pageProviderCallback;
    private GestureDetector gestureDetector;
    private final byte[] lock = new byte[0];
    private float touchDownY = 0.0F;
    private float scrollOffset = 0.0F;
    private int viewHeight = -1;
    private boolean canTurnPage = true;
    private Handler cacheHandler = null;
    private Handler handler = null;
    /**
     * Five slots. In read mode 1, slot 2 is the one kept and where playback starts.
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);
    private volatile boolean drawing = false;
    private DrawRunnable pageLoader = new DrawRunnable();
    private boolean interceptTouch = false;
    private volatile boolean animating = false;
    private boolean actionEnabled = true;
    private boolean coverMode = false;
    private int orientation = 0;
    private boolean animating2 = false;
    private boolean hasPendingFlip = false;
    private boolean getPendingFlag = false;
    private boolean firstLayout = true;
    private boolean handled = false;
    private boolean isFlipping = false;
    private boolean dragging = false;
    private boolean pageTurning = false;
    private boolean busy = false;
    private ReadStateHistory layoutMetrics = new ReadStateHistory();
    private boolean pendingLayout = false;
    private boolean noteSelecting = false;
    private boolean forcePageTurn = false;
    private boolean menuVisible = false;
    private long lastTapTime = 0L;
    private int chapterSwitchState = TextDraw.MODE_NORMAL;
    private float rollingCurrentY;
    private float downY;
    private float touchUpY;
    private int rollingStep;
    private volatile boolean isInitialized;
    private long lastActionTime;
    private Runnable pendingTask;
    private long lastAnimTime;
    public boolean attachViewsVisible;
    private boolean isPageTurnEnabled;
    private Runnable delayedTask;
    private NoteDrawer.Callback noteDrawerCallback;
    PageBitmapHolder[] pageBitmaps;

    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0.0F;
    }

    /**
     * Uses the first paragraph of slot 4, falling back to slot 3 and then slot 2. Returns 0 when
     * there is no cache, and -1 when those slots are empty or reading them throws.
     */
    public long getShowLocation_localtxt() {
        PageBitmapList<TextPage> pageCache = this.pageCache;
        if (pageCache == null)
            return 0;
        try {
            TextPage pb = pageCache.getSlot(4);
            if (pb == null) {
                pb = this.pageCache.getSlot(3);

                if (pb == null) {
                    pb = this.pageCache.getSlot(2);
                }
            }

            if (pb != null) {
                TextParagraph p = pb.getParagraphs().getFirst();
                return p.getStart();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Any exception yields 0.
     */
    public float getShowPercent() {
        try {
            long[] end = new long[2];
            getCurrentCharOffsets(end);
            float f = end[0];
            // A non-positive total becomes Integer.MAX_VALUE, so the ratio is near 0 rather than
            // infinite or NaN. For example, 500 of 1000 gives 0.5, and 1200 of 1000 is capped at
            // 1.0.
            if (end[1] <= 0) {
                end[1] = Integer.MAX_VALUE;
            }
            float f1 = Math.min(1.0F, ((float) f / end[1]));
            return f1;
        } catch (Exception e) {
            LogUtil2.d(e);
        }
        return 0;
    }

    public float getSpeed() {
        return lastDistance;
    }

    public ReadStateHistory getStateList() {
        return layoutMetrics;
    }

    public TextParagraph getTempNoteStartPara() {
        return findNoteStartParagraph(NoteCache.getTempNote());
    }

    @Override
    @MainThread
    public void releaseCache() {
        PageBitmapList<TextPage> pageCache = this.pageCache;
        if (pageCache == null) {
            return;
        }
        if (pageCache != null) {
            for (int i1 = 0; i1 < 5; i1++) {
                TextPage pageBitmap = this.pageCache.getSlot(i1);
                if (pageBitmap != null) {
                    releasePage(pageBitmap);
                }
            }
            this.pageCache.clear();
            scrollOffset = 0;
            orientation = 0;
        }
        // pageBitmaps must be set by now; the loop reads it without a null check.
        PageBitmapHolder[] pageBitmaps = this.pageBitmaps;
        for (PageBitmapHolder holder : pageBitmaps) {
            if (holder != null) {
                holder.release();
            }
        }
    }

    public long getCharOffset(float startX, float endX, float startY, float endY) {
        return pageLayout.findOffset(startX, endX, startY, endY);
    }

    public boolean isIdle() {
        return animating2 == false && interceptTouch == false && canTurn == false;
    }

    public void stopStateBarAnimation() {
        Ad9085Paragraph image = findVisibleImageBlock();
        if (image != null) {
            image.stopAnimation();
        }
    }

    @Override
    public void updatePages() {
        if (pageCache == null)
            return;
        // In read mode 1 every slot except 2 is released. Slots 1 and 3 also unbind holders 0 and
        // 2, leaving holder 1 bound.
        if (ReadSettings.getInstance().getReadMode() == 1) {
            for (int i = 0; i < 5; i++) {
                TextPage pb = pageCache.getSlot(i);
                if (i != 2) {
                    if (pb != null) {
                        pageCache.setSlot(null, i);
                        releasePage(pb);
                    }

                    int index = i - 1;
                    if (index >= 0
                            && index < 3) {
                        pageBitmaps[index].bind(null);
                    }
                }
            }
            return;
        } else {
            // Otherwise, pages wholly above the view top, or starting at or below its bottom, are
            // dropped from the two ends.
            TextPage head = pageCache.first();
            while (head != null && head.getPageTop() + head.getPageHeight() < 0) {
                moveToNextPage();
                head = pageCache.first();
            }
            TextPage tail = pageCache.last();
            while (tail != null && tail.getPageTop() >= this.getHeight()) {
                preparePrevPage();
                tail = pageCache.last();
            }
        }
    }

    public float getAdjustedY(float y) {
        return pageLayout.adjustY(y);
    }

    public void requestRedraw() {
        drawing = true;
    }

    public boolean isTurnEnabled() {
        return canTurn;
    }

    /**
     * Outside read mode 1 an empty cache counts as the end. Otherwise it is the end when the
     * offset is past the last page, when the last page has no paragraphs, or when the current
     * page's chapter has a preview. A NullPointerException reports false.
     */
    public final boolean isAtEnd() {
        if (settings.getReadMode() != 1) {
            if (pageCache == null || pageCache.size() == 0)
                return true;
        }

        PageInfo wordOffset = getPageInfo(scrollOffset, false);
        try {
            boolean ret = false;

            if (wordOffset.pageIndex < pageCache.size()) {
                if (wordOffset.pageIndex == pageCache.size() - 1) {
                    ret = pageCache.get(pageCache.size() - 1)
                            .getParagraphs().size() == 0;
                }
            } else {
                ret = true;
            }

            if (!ret) {
                TextPage pb = pageCache
                        .get(wordOffset.pageIndex);
                ret = pb.getChapter() != null && pb.getChapter().hasPreview();
            }

            return ret;
        } catch (NullPointerException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    protected final PageInfo getPageInfoAt(float y) {
        // A non-positive scroll offset subtracts y instead of adding it. For example, offset -300,
        // y 100 and padding 20 give -380, while offset 300 gives 380.
        if (scrollOffset <= 0) {
            return getPageInfo(scrollOffset - y + getPaddingTop(), false);
        }

        return getPageInfo(scrollOffset + y - getPaddingTop(), false);
    }

    public boolean isCoverMode() {
        return coverMode;
    }

    public boolean rebound() {
        // 回弹
        boolean ret = false;
        PageInfo po = new PageInfo();
        fillPageInfo(po, scrollOffset, false);
        final int num = pageCache.size();
        float offset = 0.0F;
        // Sums the heights of pages up to and including the current one. With two 800 px pages and
        // index 1, the target is -1600.
        for (int i = 0; i < num; i++) {
            if (i <= po.pageIndex)
                offset -= pageCache.get(i)
                        .getPageHeight();
        }
        offset = clampScrollOffset(offset);
        // Moves only when the clamped target lies below the current offset. It then redraws and
        // reports index 2.
        if (offset < scrollOffset) {
            scrollOffset = offset;
            redrawPages(true);
            notifyPageIndex(2);
            ret = true;
        }
        return ret;
    }

    /**
     * Keeps y 10 px inside the last measured height, so with height 1000, 995 becomes 990. Below a
     * 20 px height the upper bound wins and the result drops under 10.
     */
    public float clampY(float drawYStart) {
        if (drawYStart < 10) {
            drawYStart = 10;
        }
        if (drawYStart > lastDrawIndex - 10) {
            drawYStart = lastDrawIndex - 10;
        }

        return drawYStart;
    }

    public void onTurnPage(int turn) {

    }

    /**
     * 停止翻页动画
     */
    public void stopScroll() {
        // The turning flags are cleared even when no animation runs. A NullPointerException here
        // is swallowed, so the call never throws it.
        try {
            pageTurning = false;
            animating2 = false;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                requestRedraw();
                // invalidate must run on the main thread; postInvalidate covers calls from other
                // threads.
                if (BitmapUtil.isMainThread()) {
                    this.invalidate();
                } else {
                    postInvalidate();
                }
            }
            PageTurnController turner = pageTurner;
            if (turner != null)
                turner.setAnimating(false);
        } catch (NullPointerException e) {
        }
    }

    public boolean fillPlayData(PlayData playData) {
        // Returns false with no cache, or outside read mode 1 when the cache is empty.
        if (playData == null || pageCache == null
                || settings.getReadMode() != 1
                && pageCache.size() == 0) {
            return false;
        }

        long startOffset; // 播放起始位置，小于该位置的段落不需要播放
        int start;
        int startPageIndex;

        if (!playData.hasData()) {
            // 首次播放，从第一屏开始生成播放数据
            if (settings.getReadMode() == 0) {
                // Read mode 0 finds the paragraph and line one pixel above the scroll offset and
                // starts playback there.
                PageInfo wordOffset = getPageInfo(scrollOffset - 1,
                        true);
                startPageIndex = wordOffset.pageIndex;
                try {
                    TextPage pb = pageCache
                            .get(wordOffset.pageIndex);
                    // 当前页面的段落
                    TextPage.ParaInfo po = pb.findParagraph(
                            wordOffset.pageOffset,
                            settings.getParagraphSpacing(),
                            textSize
                                    + lineSpacing);
                    TextParagraph p = pageCache
                            .get(wordOffset.pageIndex)
                            .getParagraphs().get(po.paraIndex);
                    // Virtual paragraphs carry -2 as their offset, both here and in the queued
                    // play data.
                    startOffset = p.isVirtual() ? -2 : p.getStart();
                    start = p.getLineStart(po.lineIndex);
                } catch (IndexOutOfBoundsException e) {
                    LogUtils.logException(e);
                    return false;
                }
            } else {
                TextParagraph p = pageCache
                        .getSlot(2).getParagraphs()
                        .get(0);

                startOffset = p.isVirtual() ? -2 : p.getStart();
                start = pageCache.getSlot(2).getParagraphs()
                        .get(0).getFirstCharIndex();
                startPageIndex = 0;
            }
        } else {
            // Continuing playback resumes from the offsets saved in playData, which is cleared
            // before new text is added.
            startOffset = playData.getStartOffset();
            start = playData.getStartIndex();
            playData.reset();
            startPageIndex = 0;
        }

        int endPageIndex;
        if (settings.getReadMode() == 0) {
            endPageIndex = pageCache.size();
        } else {
            // In read mode 1 the pages always come from cache slots 2 to 4, whatever start page
            // was chosen above.
            startPageIndex = 2;
            endPageIndex = 5;
        }

        // 标记最后一次有数据的段落
        long lastLineStart = 0;
        int lastLineEnd = 0;

        int ret = 0;
        int playLen = 0;
        for (int j = startPageIndex; ret == 0 && j < endPageIndex; j++) {
            TextPage pb = null;
            if (settings.getReadMode() == 0)
                pb = pageCache.get(j);
            else
                pb = pageCache.getSlot(j);

            // Collection stops at the first page that is missing, not ready, or in a chapter with
            // a preview.
            if (pb == null || !pb.isReady()
                    || pb.getChapter().hasPreview()) {
                break;
            }

            int num = pb.getParagraphs().size();
            for (int i = 0; ret == 0 && i < num; i++) {
                TextParagraph p = pb.getParagraphs().get(i);
                // Only paragraphs with a negative layout state are played; a missing layout info
                // also skips the paragraph.
                if (p.getLayoutInfo() == null
                        || p.getLayoutInfo().state >= 0) {
                    continue;
                }

                int ps = 0; // 当前页不需要播放的部分
                // In read mode 1 with repeat-last-line on, the first paragraph of a later page
                // skips one line. This happens when it continues the paragraph that ended the
                // previous page just before its start line, or when that paragraph had no end line
                // (-1).
                if (settings.getReadMode() == 1
                        && settings.isRepeatLastLine() && j != startPageIndex
                        && i == 0
                        && lastLineStart == p.getStart()
                        && (lastLineEnd - 1 == p.getStartLine() || lastLineEnd == -1)) {
                    ps = 1;
                }
                long pos = p.isVirtual() ? -2 : p.getStart();
                // Paragraphs before the start offset, paragraphs containing U+001E, and paragraphs
                // with no lines left after the skipped one are not played.
                if (pos < startOffset
                        || p.getData().indexOf("\u001e") != -1
                        || p.getLineCount() - p.getStartLine() <= ps) {
                    continue;
                }

                if (i == num - 1) {
                    lastLineStart = p.getStart();
                    lastLineEnd = p.getEndLine();
                }
                if (start == -1) {
                    start = p.getLineStart(p.getStartLine() + ps);
                }
                if (p.getEndLine() != -1
                        && start >= p.getLineStart(p.getEndLine())) {
                    continue;
                }
                int end = -1;
                // 每次最多生成 256 个字符的播放数据
                if (p.getLengthFrom(start) + playLen > 256) {
                    // Playback text is capped at 256 characters per call across all paragraphs.
                    // With 200 already queued and start 10, end becomes 256 + 10 - 200 = 66. It
                    // then moves back to the word start if that still lies after start.
                    end = 256 + start - playLen;
                    int end1 = p.getWordBounds(end)[0];
                    if (end1 > start) {
                        end = end1;
                    }
                    // ret = 1 ends both loops, so the next call resumes from the offsets saved in
                    // playData.
                    ret = 1;
                } else {
                    if (p.getEndLine() == -1) {
                        end = p.getData().length();
                    } else {
                        end = p.getLineStart(p.getEndLine());
                    }
                }

                playLen += end - start;
                if (start < end) {
                    if (start < 0 || end > p.getData().length()) {
                        end = p.getData().length() - 1;
                        start = 0;
                    }
                    playData.add(p.isVirtual() ? -2
                            : p.getStart(), p.getData()
                            .substring(start,
                                    end), start, end);
                }
                // Only the first played paragraph uses the saved start index; later ones start at
                // their own first unskipped line.
                start = -1;
            }
        }
        // True only if at least one piece of text was queued.
        return playData.hasData();
    }

    public void turnPageAnimated(int turn) {
        stopScroll();
        PageTurnController turner = pageTurner;
        if (turner == null) {
            return;
        }
        isPreloading = false;

        // Replays a gesture from the controller's start point: down, set direction, move, refresh
        // pages, up. The pages are refreshed before touchUp.
        PointF po = turner.getStartPoint(turn);
        pageTurner.touchDown(po.x, po.y, false);

        lastMenuState = turn;
        pageTurner.setDirection(turn);
        pageTurner.touchMove(po.x, po.y, false);
        updateCurrentPages();
        pageTurner.touchUp(po.x, po.y, false);
    }

    /**
     * Returns false at the end or when handleVerticalMove takes the move. It returns true
     * otherwise, including when page turns are held off and nothing moves.
     */
    public boolean autoScrollBy(float moveDistanceY) {
        LogUtil2.d("auto scroll moving:" + moveDistanceY);
        if (!canTurnPage && !animating) {
            return true;
        }
        if (isAtEnd()) {
            return false;
        }

        if (handleVerticalMove(moveDistanceY, true))
            return false;
        else
            scrollOffset -= moveDistanceY;
        postInvalidate();
        return true;
    }

    public void turnPageInstant(int turn) {
        stopScroll();
        isPreloading = false;

        // pageTurner must be set; unlike turnPageAnimated, this method does not check it.
        PointF po = pageTurner.getInstantStartPoint(turn);
        pageTurner.instantDown(po.x, po.y);

        lastMenuState = turn;
        pageTurner.setDirection(turn);
        pageTurner.instantMove(po.x, po.y);
        updateCurrentPages();
        pageTurner.instantUp(po.x, po.y);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (interceptTouch) {
            cancelTurn();
            animating2 = false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageBackground.getInstance().drawFullBackground(canvas);
        // Only the background is drawn when the cache is null and there is no alternate-mode pair
        // of pages.
        if ((chapterSwitchState != MODE_ALT
                && chapterSwitchState != MODE_FLIP_ALT
                || currentPage == null || nextPage == null)
                && pageCache == null) {
            return;
        }

        if (settings.getReadMode() == 0)
            drawPageBitmaps(canvas);
        else {
            if (!isRollingSupported()) {
                drawPage(canvas);
            } else {
                drawCurrentPage(canvas);
            }
        }

        if (isChapterReady()) {
            try {
                if (settings.getReadMode() == 0)
                    pageLayout.drawScrollSelection(canvas);
                else
                    pageLayout.drawPageSelection(canvas);
            } catch (Throwable e) {
                LogUtil2.d(e);
            }
        }

        // 划线和底线
        if (hasCurrentBook()) {
            try {
                if (settings.getReadMode() == 0)
                    pageLayout.drawNotes(canvas, getPaddingTop(),
                            viewHeight);
                else
                    pageLayout.drawPageSelection(canvas);
            } catch (Throwable e) {
                LogUtil2.d(e);
            }
        }

        if (isChapterReady()) {
            // 划词
            try {
                pageLayout.drawCursors(canvas);
            } catch (Throwable e) {
                LogUtil2.d(e);
            }
        }

        if (settings.getReadMode() == 0) {
            if (BarStyle.style != 0) {
                PageBackground.getInstance().drawInto(canvas,
                        getPaddingTopBarRect());
            }
            // 画状态栏背景
            PageBackground.getInstance().drawInto(canvas, getStateBarRect());
        }

        // Set again on every draw; autoScrollBy reads it.
        canTurnPage = true;

        if (drawing && !animating2) {
            // Removing pending message 0 first folds repeated requests into one, sent 50 ms after
            // the last draw. drawing is cleared only when the handler exists.
            Handler cache = cacheHandler;
            if (cache != null) {
                cache.removeMessages(0);
                cacheHandler.sendEmptyMessageDelayed(0, 50);
                drawing = false;
            }
        }

        // 再画水印
        WaterMarkPaintHelper state = drawState;
        // Drawn last, so it lies over text, selections and notes.
        if (state != null) {
            state.draw(canvas);
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Blocked, canScroll and forcePageTurn are checked in this order. Each one sends its code
        // (-8, -2, -12) and consumes the fling.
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
        if (forcePageTurn) {
            if (handler != null)
                handler.sendEmptyMessage(-12);
            return true;
        }

        if (isChapterReady() || isFlipping) {
            return true;
        }
        if (coverMode) {
            return true;
        }

        interceptTouch = true;
        refreshOnUiThread();

        // Only read mode 0 flings the content; other modes return false so the fling is not
        // consumed.
        if (settings.getReadMode() != 0) {
            return false;
        }

        if (hasPendingFlip) {
            toggleMenu();
        }
        if (getPendingFlag) {
            toggleToolbarView();
        }

        if (handleVerticalMove(-velocityY, true)) {
            return true;
        }

        pageLoader.fling((int) (-velocityY));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (dragging) {
            return;
        }

        TextPage curPage = getCurrentPageBitmap();
        if (curPage == null || curPage.getChapter() == null) {
            return;
        }

        if (curPage.getChapter().hasPreview()) {
            return;
        }

        Activity activity = ActivityResolver.getActivity(TextDraw.this);
        if (activity instanceof TextViewerActivity && ((TextViewerActivity) activity).isLongPressDisabled()) {
            return;
        }

        if (isLongPressing()) {
            if (handler != null) {
                handler.sendEmptyMessage(-6);
            }
            return;
        }
        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return;
        }
        if (forcePageTurn) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return;
        }
        if (!firstLayout || isChapterReady() || isFlipping || pageTurning
                || animating || animating2 || busy || dragging || canScroll) {
            return;
        }
        if (canTurn && hasNextChapter) {
            return;
        }

        long nowTime = System.currentTimeMillis();
        // Long presses within 1000 ms of the last tap are ignored.
        if (nowTime - lastTapTime < 1000) {
            return;
        }
        // y is clamped into the text area, from the top padding to the padding plus viewHeight.
        float sy = event.getY();
        if (sy < getPaddingTop()) {
            sy = getPaddingTop();
        }
        if (sy > viewHeight + getPaddingTop()) {
            sy = viewHeight + getPaddingTop();
        }
        if (!pageLayout.isOnDivider(event.getX(), sy)
                && !hitTestText(sy) && !hitTestLink(sy)) {
            try {
                pageLayout.startSelection(event);
            } catch (Throwable e) {
                LogUtil2.d(e);
            }
        }
        if (pageLayout.isOnDivider(event.getX(),
                sy) && (!canTurn || !hasNextChapter)) {
            // 分割线
            pageLayout.moveDivider(sy);
            // Message 100006 carries the clamped y, boxed as a Float.
            Message msg = new Message();
            msg.what = 100006;
            msg.obj = sy;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            handled = true;
        }
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY) {

        // isPageTurnEnabled lets handleVerticalMove take only the first scroll after it is set;
        // every path below clears it.
        boolean continueScroll = scrollByDistance(distanceY);
        if (continueScroll || (isPageTurnEnabled && handleVerticalMove(
                distanceY, false))) {
            isPageTurnEnabled = false;
            return true;
        }

        if (attachViewsVisible) {
            setAllAttachViewVisibility(false);
        }

        isPageTurnEnabled = false;

        if (isBlocked()) {
            if (handler != null)
                handler.sendEmptyMessage(-8);
            return true;
        } else if (canScroll) {
            if (handler != null)
                handler.sendEmptyMessage(-2);
            return true;
        } else if (forcePageTurn) {
            if (handler != null)
                handler.sendEmptyMessage(-12);
            return true;
        }

        if (settings.getReadMode() == 0) {
            moveByDistance(distanceY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (settings.getReadMode() == 0) {
            return handleSingleTap(event);
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawState != null) {
            drawState.setSize(w, h);
        }

        // lastDrawIndex holds the view height, and clampY bounds against it.
        if (h != lastDrawIndex) {
            lastDrawIndex = h;
            if (isRollingSupported()) {
                if (settings.getReadMode() != 0) {
                    rollingScroller.forceFinished(true);
                    rollingCurrentY = 0;
                    handlePendingEvents(true);
                }
            }
        }

        if (w != oldw || h != oldh) {
            // The new size is applied later through post, after this callback returns.
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.applyViewSize(TextDraw.this, w, h);

                    if (TextDraw.getPageListener(TextDraw.this) != null) {
                        TextDraw.getPageListener(TextDraw.this).onSizeChanged(w, h);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Holders are reset on each down before the event is handled.
            for (PageBitmapHolder holder : pageBitmaps) {
                if (holder != null) {
                    holder.reset();
                }
            }
        }

        final boolean ret = handleTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAllAttachViewVisibility(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshOnUiThread();
                break;
        }
        return ret;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (isChapterReady() || isFlipping) {
            return true;
        }
        if (!actionEnabled) {
            return super.onTrackballEvent(event);
        }
        if (coverMode) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE
                && settings.getReadMode() == 0
                && !animating && !canScroll) {
            // Only moves that are mostly vertical scroll, scaled by 15.
            if (Math.abs(event.getY()) > Math.abs(event.getX())) {
                moveByDistance(event.getY() * 15);
            }
        }

        return super.onTrackballEvent(event);
    }

    public boolean requestNextPageAuto() {
        return requestNextPage(false);
    }
}
