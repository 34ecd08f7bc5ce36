package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadStateHistory;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener,
        PageBitmapHolder, PageInvalidate {

    public static final int MODE_FLIP = 2;
    public static final int MODE_FLIP2 = 3;
    public static final int TURN_NEXT = 1;
    private static final int MODE_COVER = 4;
    /**
     * Static, so it is shared by every instance of this view.
     */
    public static ReentrantLock drawLock = new ReentrantLock();
    public static final int DEFAULT_MARGIN;
    private static final int MODE_NONE = 0;
    /**
     * Five seconds in milliseconds.
     */
    private static final int AUTO_TURN_DELAY = 5 * 1000;

    static {
        // An 8 dp margin converted to pixels once at class load.
        DEFAULT_MARGIN = BitmapUtil.toPx(8.0F);
    }

    public static int defaultTheme = DeviceInfo.getTheme();

    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_SCROLL_ALT = 3;

    private PageMeasurer pageMeasurer;
    private Scroller scroller;
    private NoteDrawer pageLayout;
    private PageTurnController pageTurner;
    private BitmapPool currentPage;
    private ReadSettings settings;
    private BitmapPool nextPage;
    private PageDecorator pageDecorator;
    private boolean hasNextChapter;
    private DrawExecutor chapterLoader;
    private boolean canTurn;
    private int textSize;
    private int lineSpacing;
    private boolean isPreloading;
    private WaterMarkPaintHelper waterMarkHelper;
    private int fontSize;
    private boolean isTouchTurning;
    private int turnDirection;
    private PageBitmapHolder.Callback pageBitmapCallBack;
    private String basePath;
    private GestureDetector gestureDetector;
    /**
     * A zero-length array used only as a monitor for page cache reads.
     */
    private final byte[] lock = new byte[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float previousScrollOffset = 0.0F;
    private float scrollOffset = 0.0F;
    private int pageWidth = -1;
    private int viewHeight = -1;
    private Handler handler = null;
    private int contentHeight = -1;
    /**
     * 用来绘制的
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);
    private boolean headPageLoaded = false;
    private volatile boolean drawing = false;
    private String bookCode = null;
    private DrawRunnable pageLoader = new DrawRunnable();
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean interceptTouch = false;
    /**
     * 是否在翻页动画中
     */
    private boolean animating2 = false;
    private Context context = null;
    private ReadStateHistory layoutMetrics = new ReadStateHistory();
    private PointF touchDownPoint = new PointF();
    private boolean isLongPressing = false;
    private boolean brightShow = false;
    private boolean forcePageTurn = false;
    private boolean dirty = false;
    private float highlightOffsetY = 0.0F;
    private boolean emptyView = false;
    /**
     * 是否启用跳到下一章功能
     */
    private boolean chapterJumpEnabled = true;
    private int overscrollCount = 0;
    private long lastTapTime = 0L;
    private int chapterSwitchState = TextDraw.MODE_NORMAL;
    private ArrayList<TextPage> attachedPages = null;
    private int availableWidth = -1;
    private int availableHeight = -1;
    private boolean isInitialized = false;
    private boolean brightnessGesture = false;
    private boolean brightnessChanged = false;
    private final int touchSlop;
    private float downY;
    private volatile boolean isLocked;
    private int lastCharIndex;
    private long lastParaStartPosition;
    private Runnable delayedRunnable;
    private long lastAnimTime;
    public boolean attachViewsVisible;
    private NoteDrawer.LayoutResult controllerListener;
    BitmapPool[] pageBitmaps;

    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0;
    }

    static boolean isAnimating(TextDraw draw) {
        return draw.animating2;
    }

    /**
     * Page mode (layout mode 1) never consumes vertical moves. An empty cache always consumes
     * them, and only moves beyond 4 px act.
     */
    private boolean handleVerticalMove(float moveDistanceY, boolean chapterJumpEnable) {
        if (pageCache != null
                && settings.getLayoutMode() == 1) {
            return false;
        }

        if (pageCache != null && pageCache.count() != 0) {
            if (moveDistanceY < 0 && canScrollCurrentPage()) {
                // Scrolling back past the first page's top is clamped to that top, and any running
                // turn is stopped.
                if (scrollOffset >= -pageCache.first().getTopOffset()) {
                    scrollOffset = -pageCache.first().getTopOffset();
                    scrollOffset = clampScrollOffset(scrollOffset);
                    animating2 = false;
                    cancelTurn();
                    return true;
                }
            }
            if (moveDistanceY > 0 && hasNextPage()) {

                // Forward moves of 4 px or less are treated as jitter unless the tap action
                // setting is 0, but they are still consumed.
                if (moveDistanceY > 4 || ReadSettings.getInstance().getTapAction() == 0) {
                    cancelTurn();
                    if (chapterJumpEnabled && chapterJumpEnable) {
                        if (handler != null) {
                            refreshPages();
                        }
                    }
                    refreshView();
                }
                return true;
            }

        } else {
            if (moveDistanceY < -4) {
                cancelTurn();
                schedulePageSwitch();
            }

            if (moveDistanceY > 4) {
                cancelTurn();
                if (chapterJumpEnabled && chapterJumpEnable) {
                    this.stopAllScroll();
                }
            }
            return true;
        }
        return false;
    }

    private void startTurnAnimation(int i) {
        LogUtil2.log(i);
        try {
            if (pageTurner != null) {
                canTurn = false;
                hasNextChapter = false;
                Point point;
                final PointF startPoint = pageTurner.getStartPoint();
                pageTurner.setAlpha(255);
                pageTurner.setAnimating(true);
                int duration = pageTurner.getDuration(i);
                // Directions 65 and 66 use the alternate scroll point, and 1 and 2 use the normal
                // one. Any other value starts no scroll but still invalidates. The scroll is
                // horizontal only.
                if (i == 65 || i == 66) {
                    point = pageTurner.getScrollPointAlt(i);
                    scroller.startScroll((int) (startPoint.x), 0, point.x, 0, duration);
                } else if (i == 1 || i == 2) {
                    point = pageTurner.getScrollPoint(i);
                    scroller.startScroll((int) (startPoint.x), 0, point.x, 0, duration);
                }
                // invalidate() must run on the UI thread; other threads use postInvalidate().
                if (BitmapUtil.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    private void setAllAttachViewVisibility(boolean visible) {
        attachViewsVisible = visible;
        // Walks the full capacity, not the count, so empty slots must be skipped.
        for (int i = 0; i < pageCache.capacity(); i++) {
            TextPage oi = pageCache.getAt(i);
            if (oi != null) {
                if (oi.attachView != null) {
                    oi.attachView.setVisibility((visible) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    static boolean isBrightShow(TextDraw draw) {
        return draw.brightShow;
    }

    private void updateLayoutSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayInfo.getInstance().setScreenHeight(availableHeight);
        Rect pageRect = PageTurnHelper.getPageRect();
        // -1 means no size was supplied, so the display metrics are used. Example: 1920 px tall,
        // theme 60, padding 0, bottom offset 40, battery bar 30 gives a viewHeight of 1790.
        viewHeight = ((availableHeight == -1) ? metrics.heightPixels : availableHeight)
                - defaultTheme - getPaddingTop() - PanelMetrics.panelBottomOffset;
        viewHeight -= getBatteryBarHeight();// 扣除显示电池条的高度

        if (settings.getLayoutMode() == 0) {
            pageWidth = (availableWidth == -1) ? metrics.widthPixels
                    : availableWidth;
            contentHeight = viewHeight - 2;
        } else {
            // Double-page layout removes both side insets of the page rect; single page removes
            // only the left one.
            if (settings.isDoublePage()) {
                pageWidth = ((availableWidth == -1) ? metrics.widthPixels
                        : availableWidth)
                        - pageRect.left
                        - pageRect.right;
            } else {
                pageWidth = ((availableWidth == -1) ? metrics.widthPixels
                        : availableWidth)
                        - pageRect.left;
            }

            contentHeight = viewHeight;
        }

        updateBatteryBarRect();
        initScreenRect();
    }

    private void turnPage() {
        if (settings == null) {
            return;
        }
        if (pageTurner == null) {
            return;
        }

        if (settings.getTurnType() == 0) {

            if (pageTurner.isPrepared()) {
                // Feeds a complete synthetic touch (down, move, up) at the turn point, so a
                // programmatic turn runs through the same path as a finger turn.
                this.isTouchTurning = false;
                PointF pointF = pageTurner.getTurnPoint(turnDirection);
                pageTurner.setTouchPoint(pointF.x, pointF.y, false);
                pageTurner.setDirection(turnDirection);
                pageTurner.updateTouch(pointF.x, pointF.y, false);
                pageTurner.finishTouch(pointF.x, pointF.y, false);
            }
            startPageTurnAnimation(turnDirection);
        } else {
            startTurnAnimation(turnDirection);
        }

    }

    static boolean interceptsTouch(TextDraw draw) {
        return draw.interceptTouch;
    }

    private void updateLineMetrics() {
        // The old offset is kept before the reset so the previous position stays available.
        this.previousScrollOffset = this.scrollOffset;
        this.lineSpacing = settings.getLineSpacing();
        this.fontSize = settings.getFontSize();

        this.scrollOffset = 0;
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating, so the scaled size is rounded. Example: setting 6 at density
        // 2.625 gives 18 × 2.625 = 47.25, plus 0.5 = 47.75, stored as 47.
        this.textSize = Float.valueOf((settings.getTextSize() + 12) * density
                + 0.5f).intValue();
        this.scrollOffset = 0;
        applyTextPaint(paint);
    }

    static Paint getPaint(TextDraw draw) {
        return draw.paint;
    }

    static PageBitmapList getPageCache(TextDraw draw) {
        return draw.pageCache;
    }

    private void relayoutText() {
        pageLayout.refreshLayout();
    }

    static int getContentHeight(TextDraw draw) {
        return draw.contentHeight;
    }

    private boolean handleBrightnessGesture(MotionEvent event) {
        // Only runs in portrait (width not above height) and outside layout mode 0.
        if (!brightnessGesture || pageWidth > viewHeight || settings.getLayoutMode() == 0) {
            return false;
        }
        final int action = event.getAction();
        // Masking with 255 drops the pointer index bits so the action compares correctly on
        // multi-touch events.
        if ((action & 255) == MotionEvent.ACTION_UP
                && !brightnessChanged) {
            if (settings.getLayoutMode() == 0) {
                return handleSingleTap(event);
            }

            brightnessGesture = false;
            return true;
        } else if ((action & 255) == MotionEvent.ACTION_UP
                || (action & 255) == MotionEvent.ACTION_CANCEL
                || (action & 255) == MotionEvent.ACTION_OUTSIDE) {
            brightnessGesture = false;
            return true;
        } else if ((action & 255) == MotionEvent.ACTION_MOVE) {
            // Brightness changes at most once per gesture. Later moves are consumed until the
            // gesture ends.
            if (brightnessChanged) {
                return true;
            }

            int brightness = settings.getBrightness();
            // A horizontal swipe beyond an eighth of the page width is needed. Example: width 1080
            // gives 135 px. Each step is 50 and the result is clamped to 20..255.
            if (event.getX() < touchDownPoint.x - pageWidth / 8) {
                brightness -= 50;
                if (brightness < 20) {
                    brightness = 20;
                }
            } else if (event.getX() > touchDownPoint.x + pageWidth / 8) {
                brightness += 50;
                if (brightness > 255) {
                    brightness = 255;
                }
            } else {
                return true;
            }

            settings.setBrightness(brightness);
            // Requires the context to be an Activity. The window attribute takes 0..1, so 255 maps
            // to 1.0 and 20 to about 0.078.
            WindowManager.LayoutParams localLayoutParams = ((Activity) context)
                    .getWindow().getAttributes();
            localLayoutParams.screenBrightness = (brightness / 255.0F);
            ((Activity) context).getWindow().setAttributes(
                    localLayoutParams);
            brightnessChanged = true;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(100010, event));
            }
            return true;
        }
        return true;
    }

    /**
     * Rotates the three page buffers instead of allocating. Only the buffer that falls off one end
     * is re-attached, to the page that is now adjacent. Buffer 0 pairs with cache slot 1, buffer 1
     * with slot 2 and buffer 2 with slot 3.
     */
    private void shiftPageBitmaps(boolean forward, TextPage page) {
        BitmapPool bitmapPage;
        if (forward) {
            bitmapPage = pageBitmaps[0];
            pageBitmaps[0] = pageBitmaps[1];
            pageBitmaps[1] = pageBitmaps[2];
            pageBitmaps[2] = bitmapPage;
        } else {
            bitmapPage = pageBitmaps[2];
            pageBitmaps[2] = pageBitmaps[1];
            pageBitmaps[1] = pageBitmaps[0];
            pageBitmaps[0] = bitmapPage;
        }
        bitmapPage.attachPage(page);

    }

    static PageDecorator getPageDecorator(TextDraw draw) {
        return draw.pageDecorator;
    }

    private boolean turnByTouch(float x, float y, int action) {
        turnDirection = (pageTurner.onTouch(x, y, action));
        return hasPageForTurn(this.turnDirection);
    }

    private void updateCurrentPages() {
        // Skips the update entirely while any thread holds the draw lock, rather than waiting. In
        // that case currentPage and nextPage keep their previous buffers until the next call.
        if (!drawLock.isLocked()) {
            drawLock.lock();
            try {
                // Direction 1 takes buffer 0, which pairs with cache slot 1. Direction 2 takes
                // buffer 2, which pairs with slot 3. This matches the slots hasPageForTurn checks.
                if (turnDirection == 1) {
                    nextPage = pageBitmaps[0];
                } else if (turnDirection == 2) {
                    nextPage = pageBitmaps[2];
                }
                currentPage = pageBitmaps[1];
            } catch (Exception e) {
                LogUtil2.logException(e);
            } finally {
                drawLock.unlock();
            }
        }
    }

    static PageTurnController getPageTurner(TextDraw draw) {
        return draw.pageTurner;
    }

    /**
     * Direction 1 needs a non-empty page in cache slot 1 and direction 2 needs one in slot 3. Any
     * other direction, or a null cache, reports no page.
     */
    private boolean hasPageForTurn(int direction) {
        if (pageCache != null) {
            synchronized (lock) {
                TextPage beforePage = pageCache.getAt(1);
                TextPage afterPage = pageCache.getAt(3);
                if ((direction == 1
                        && beforePage != null
                        && beforePage.getParagraphs() != null
                        && beforePage.getParagraphs().size() > 0) ||
                        ((direction == 2) && afterPage != null
                        && afterPage.getParagraphs() != null
                        && afterPage.getParagraphs().size() > 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawPage(Canvas canvas) {
        Rect rect = PageTurnHelper.getPageRect();

        final BitmapPool page = pageBitmaps[1];

        if (page == null) {
            return;
        }

        // With cover disabled, or whenever the turn drawing throws, the static page is drawn
        // instead. The scroll is stopped so the failing turn is not retried on the next frame.
        if (settings.isCoverEnabled()) {
            // With no current buffer, the middle buffer is drawn directly at the page rect
            // position.
            if (this.currentPage == null) {
                page.drawTo(canvas,
                        PageTurnHelper.toXOffset(rect.left), rect.top, paint);
            } else {
                if (settings.getTurnType() == 0) {
                    if (chapterSwitchState == MODE_ALT
                            || chapterSwitchState == MODE_FLIP_ALT
                            || ((animating2 || (this.hasNextChapter && this.canTurn)) && this.canTurnPage())) {
                        try {
                            pageTurner.setPaint(paint);
                            pageTurner.drawTurn(canvas, currentPage, nextPage, turnDirection);
                        } catch (UnsupportedOperationException e) {
                            stopScroll();
                            this.drawBookBox(canvas, rect);
                            LogUtil2.logException(e);
                        } catch (Throwable e) {
                            stopScroll();
                            this.drawBookBox(canvas, rect);
                            LogUtil2.logException(e);
                        }
                    } else {
                        this.drawBookBox(canvas, rect);
                    }
                } else {
                    if (chapterSwitchState == MODE_ALT
                            || chapterSwitchState == MODE_FLIP_ALT
                            || ((animating2 || (this.hasNextChapter && this.canTurn)) && this.canTurnPage())) {
                        try {
                            pageTurner.setPaint(paint);
                            pageTurner.drawTurnFlip(canvas, currentPage, nextPage, turnDirection);
                        } catch (UnsupportedOperationException e) {
                            try {
                                stopScroll();
                                this.drawBookBox(canvas, rect);
                                LogUtil2.logException(e);
                            } catch (NullPointerException e1) {
                                LogUtils.logError(e1);
                            }
                        } catch (Throwable e) {
                            try {
                                stopScroll();
                                this.drawBookBox(canvas, rect);
                                LogUtil2.logException(e);
                            } catch (NullPointerException e1) {
                                LogUtils.logError(e1);
                            }
                        }
                    } else {
                        this.drawBookBox(canvas, rect);
                    }
                }
            }
        } else {
            this.drawBookBox(canvas, rect);
        }


    }

    private void refreshOnUiThread() {
        // Attached views may only be touched on the main thread. Other threads post the update.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateAttachViewVisibility();
        } else {
            post(() -> TextDraw.updateAttachViews(TextDraw.this));
        }
    }

    public void resetLayoutCache() {
        layoutMetrics = null;
        layoutMetrics = new ReadStateHistory();
    }

    public boolean isPagesEmpty() {
        // Scroll mode checks the page count. Page mode checks that the page in slot 2 has
        // paragraphs.
        return pageCache == null
                || (settings.getLayoutMode() != 1 && pageCache
                .count() == 0)
                || (settings.getLayoutMode() == 1
                && (pageCache.getAt(2) == null
                || pageCache.getAt(2).getParagraphs() == null
                || pageCache.getAt(2).getParagraphs().size() == 0));
    }

    public void cancelLoading() {
        this.pageLayout.reset();
    }

    public final boolean hasNextPage() {
        if (settings.getLayoutMode() == 1
                || pageCache != null && pageCache.count() != 0) {
            if (settings.getLayoutMode() == 1) {
                return (pageCache.getAt(3) == null);
            } else {
                // In scroll mode the probe sits one view height past the offset, at the far edge
                // of the viewport. A null inside the lookup reports false.
                final TextDraw.PageInfo pageInfo = getPageInfo(this.scrollOffset - getHeight(), false);
                try {
                    TextPage oi = pageCache.get(pageInfo.pageIndex);
                    if (oi != null
                            && oi.getParagraphs() != null
                            && oi.getParagraphs().size() != 0
                            && pageInfo.pageIndex != pageCache.count()) {
                        return pageInfo.pageIndex == pageCache.count() - 1
                                && pageInfo.pageOffset >= oi.getPageHeight();
                    }
                    return true;
                } catch (NullPointerException exception) {
                    LogUtils.logError(exception);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public void offsetArea(Rect outRect) {
        if (ReadSettings.getInstance().getLayoutMode() != 1) {
            // Scroll mode places the rect relative to the touch-down point and raises it by a
            // third of the text size. Page mode only shifts it horizontally by the page rect
            // inset.
            final PageInfo pageInfo = getPageInfoAt(touchDownPoint.y);
            if (pageInfo == null) {
                outRect.offsetTo(outRect.left, (int) (touchDownPoint.y));
            } else {
                outRect.offsetTo(outRect.left, (int) (touchDownPoint.y
                        + (outRect.centerY() - pageInfo.pageOffset))
                        - (textSize / 3));
            }
        } else {
            outRect.offset(PageTurnHelper.toXOffset(PageTurnHelper.getPageRect().left), 0);
        }
    }

    public final boolean hasPreviewPage() {
        if (settings.getLayoutMode() == 1
                || pageCache != null && pageCache.count() != 0) {
            final boolean result = this.hasNextPage();
            TextPage currentPage = this.getCurrentPageBitmap();
            // A current page with no paragraphs counts as having a preview.
            boolean hasPreview = currentPage == null || currentPage.getParagraphs() == null || currentPage.getParagraphs().size() <= 0;
            if (!hasPreview) {
                hasPreview = currentPage.getChapterInfo().hasPreview();
            }
            return (result || hasPreview);
        } else {
            return true;
        }
    }

    public void resetPageContents() {
        if (ReadSettings.getInstance().getLayoutMode() != 0) {
            // Page mode only clears the page in slot 2. Scroll mode clears every cached page that
            // has a draw cache.
            TextPage currentPage = pageCache.getAt(2);
            if (currentPage != null && currentPage.getDrawCache() != null) {
                currentPage.clearDrawCache();
            }
        } else {
            for (int i = 0; i < pageCache.count(); i++) {
                TextPage oi = pageCache.getAt(i);
                if (oi == null)
                    continue;
                if (oi.getDrawCache() == null)
                    continue;
                oi.clearDrawCache();
            }
        }
        redrawPages(true);
    }

    public boolean highlightCharAt(long paraStartPosition, int charIndex) {
        if (!isIdle()) {
            return false;
        }

        // Repeated calls for the same position are ignored. The last position is recorded before
        // the search, so a position that is not found is also not searched again until a different
        // one is requested.
        if (lastCharIndex == charIndex && this.lastParaStartPosition == paraStartPosition)
            return false;
        if (canScrollCurrentPage() && (settings.getLayoutMode() == 0)) {
            if (paraStartPosition != -2) {
                scrollOffset -= getFirstLineOffset();
            }
        }
        this.lastCharIndex = charIndex;
        this.lastParaStartPosition = paraStartPosition;
        int pageIndex = 0;

        float offsetY = 0;
        // In page mode only slots 2 to 4 are searched, by raw slot. Scroll mode walks every cached
        // page from the first.
        int pageCount = 5;
        if (settings.getLayoutMode() == 0) {
            offsetY = scrollOffset;
            pageCount = pageCache.count();
        } else {
            offsetY = PageTurnHelper.getPageRect().top + getPaddingTop();
            pageIndex = 2;
        }

        TextPage oi = null;
        long paraIndex = -1;

        for (int k = pageIndex; k < pageCount; k++) {
            if (pageCache != null) {
                if (settings.getLayoutMode() == 0) {
                    oi = pageCache.get(k);
                } else {
                    oi = pageCache.getAt(k);
                }
            }

            // Stops at the first missing or unloaded page instead of skipping it.
            if (oi == null)
                return false;

            if (!oi.isLoaded())
                return false;

            int size = oi.getParagraphs().size();
            for (int m = 0; m < size; m++) {
                TextParagraph paragraph = (TextParagraph) oi.getParagraphs().get(m);
                // Consecutive entries with the same end offset are treated as one paragraph and
                // only the first is examined. A paragraph with no lines resets the marker so the
                // next entry is never skipped because of it.
                if (paraIndex == paragraph.getEnd())
                    continue;
                paraIndex = paragraph.getEnd();
                if (paragraph.getLineCount() == 0) {
                    paraIndex = -1;
                }

                if (paragraph.getStart() == paraStartPosition) {
                    if (paragraph.isPlaceholder()) {
                        continue;
                    }

                    int indexEnd = paragraph.getData().length();
                    // A character index past the paragraph text fails the whole lookup.
                    if (charIndex > indexEnd)
                        return false;

                    if (settings.getLayoutMode() == 0) {
                        offsetY += getLineOffset(k);
                    }

                    int[] region = paragraph.getSentenceRange(charIndex);
                    if (region != null && region.length == 2) {
                        // -1 in the sentence range means the paragraph boundary. The end uses
                        // index + 1, so the saved note covers the last character of the sentence.
                        long start = region[0] == -1 ? paragraph.getStart() : paragraph.getPosition(region[0], false);
                        long end = region[1] == -1 ? paragraph.getEnd() : paragraph.getPosition(region[1] + 1, false);
                        BookNoteBean note = BookManager.getCurrentNote();
                        if (note == null) {
                            note = new BookNoteBean();
                        }
                        note.setStart(start);
                        note.setEnd(end);
                        note.setBookId(settings.getBookId());
                        BookManager.saveNote(note, paragraph.getChapterId());
                    }
                    this.highlightOffsetY = offsetY + oi.getLineOffsetY(paraStartPosition,
                            paragraph.getLineIndex(charIndex), settings.getParagraphSpacing(),
                            this.textSize + this.lineSpacing);
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isTouchIntercepted() {
        return this.interceptTouch;
    }

    public boolean canScrollPage() {
        return canScrollCurrentPage();
    }

    public void resetPageBitmaps() {
        BitmapPool[] pageBitmaps = this.pageBitmaps;
        for (BitmapPool bitmapPool : pageBitmaps) {
            bitmapPool.clear();
        }
        updateAttachViewVisibility();
    }

    public void shiftPagesBackward() {
        TextPage lastPage = pageCache.getAt(4);
        if (lastPage != null) {
            releasePage(lastPage);
        }
        pageCache.setAt(null, 4);
        // Copies from the top slot down so each slot is read before it is overwritten. Slot 4 was
        // released first because its page would otherwise be lost, and slot 0 is left empty for a
        // newly loaded page.
        for (int i = 4; i > 0; i--) {
            TextPage previous = pageCache.getAt(i - 1);
            pageCache.setAt(previous, i);
        }
        pageCache.setAt(null, 0);
        shiftPageBitmaps(false, pageCache.getAt(1));
        refreshPageViews();
        onPageShifted(1);
    }

    public boolean hasCurrentNote() {
        return isIdle() && BookManager.getCurrentNote() != null;
    }

    public void releaseResources() {
        // The loader is shut down before the page buffers are recycled.
        DrawExecutor chapterLoader = this.chapterLoader;
        if (chapterLoader != null) {
            chapterLoader.shutdown();
        }
        BitmapPool[] pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return;
        }
        for (BitmapPool bitmapPool : pageBitmaps) {
            if (bitmapPool != null) {
                bitmapPool.recycle();
            }
        }
    }

    public void redraw() {
        redrawPages(false);
    }

    public void shiftPagesForward() {
        TextPage firstPage = pageCache.getAt(0);
        if (firstPage != null) {
            // The head page is being dropped, so the flag is cleared before releasing it.
            this.headPageLoaded = false;
            releasePage(firstPage);
        }
        pageCache.setAt(null, 0);
        // Copies from the bottom slot up so each slot is read before it is overwritten. Slot 0 was
        // released first and slot 4 is left empty for a newly loaded page.
        for (int i = 0; i < 4; i++) {
            TextPage following = pageCache.getAt(i + 1);
            pageCache.setAt(following, i);
        }
        pageCache.setAt(null, 4);
        shiftPageBitmaps(true, pageCache.getAt(3));
        refreshPageViews();
        onPageShifted(2);
    }

}
