package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import com.tormelin.ActivityResolver;
import com.tormelin.bookread.AppResources;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.ReaderViewHelper;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.common.data.ObjectPoolCenter;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    public interface PageBitmap {
        /**
         * 通知UI大小变化需求
         */
        public void onSizeChanged2(int w, int h);
    }

    private static final boolean DEBUG = false;

    public static int defaultTheme = DeviceInfo.getDefaultTheme();

    /** 当前的翻页视示状态 */
    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_SCROLL_ALT = 3;
    private static final int MODE_SINGLE = 1;
    // 下一页
    public final static int TURN_NEXT = 1;

    private static final int NO_INDEX = -1;

    public static ReentrantLock drawLock = new ReentrantLock();

    private final byte[] lock = new byte[0];

    private float previous_x = 0.0F;
    private float scrollOffset = 0.0F;
    private float lastY = 0.0F;

    // ///////////////////////////////////////////////////////////
    // Page cache (slide window)
    // ///////////////////////////////////////////////////////////
    private int viewState;
    private PageMeasurer animator;

    /**
     * Loops over slots 0 to 4 elsewhere in this class rely on this being 5.
     */
    public final static int PAGE_CACHE_SIZE = 5;// 页面缓存数

    private Handler cacheHandler = null;
    private Handler handler = null;
    private Handler adjustScrollHandler = null;

    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(PAGE_CACHE_SIZE);// 页面缓存

    private Scroller scroller;
    private NoteDrawer pageLayout;
    private String bookCode = null;
    private Runnable postRunnable;
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean isLongPressing;
    private boolean isPreloading;
    private int lastMenuState;
    /** true:动画还在执行 */
    private volatile boolean animating = false;
    private boolean actionEnabled = true;
    private boolean edgeReached = false;
    private boolean coverMode = false;
    private boolean animating2 = false;
    private Context context = null;
    private int mode = 0;
    private boolean getPendingFlag = false;
    private boolean hasPendingFlip = false;

    private boolean canScroll;
    private boolean isSelecting = false;
    private boolean handled = false;
    private boolean isFlipping = false;
    private boolean turnLocked = false;

    public boolean handlePendingEvents(boolean runOnce) {
        return handlePendingEventsFrom(runOnce, false);
    }

    private boolean busy = false;
    private BookNoteBean curNoteBean = null;
    private boolean isLongPressed = false;
    private PointF touchDownPoint = new PointF();
    private boolean brightShow = false;
    private boolean dirty = false;
    private boolean inLayout = false;
    private boolean forcePageTurn = false;
    private boolean isPrepared = false;

    public void setAction(boolean b) {
        actionEnabled = b;
    }

    public void setAdjustScrollHandler(Handler handler) {
        this.adjustScrollHandler = handler;
    }

    private boolean emptyView = false;
    private boolean chapterJumpEnabled = true;
    private int endPageIndex = -1;
    private DisplayInfo.DisplayInfoListener chapterListener;
    public boolean attachViewsVisible;

    BitmapPool[] pageBitmaps;
    private BitmapPool currentPage;
    private PageBitmapHolder.PageBitmapCallBack pageBitmapCallBack;

    private ReadSettings settings;
    private DrawExecutor chapterLoader;
    private boolean hasNextChapter;
    private boolean canTurn;
    private int overscrollCount = 0;
    private PageTurnController pageTurner;
    private Scroller drawPageBitmap;
    private int touchSlop;
    private Bitmap cacheBitmap;
    private int lastDrawIndex;
    private float lastDistance;
    private float rollingCurrentY;
    private float rollingOffsetY;
    private int pageTurnDistance;
    private int pageTurnDuration;
    private volatile boolean isInitialized;
    private long lastTime;
    private Runnable delayedRunnable;
    private NoteDrawer.ItemLayoutAdapter noteLayoutAdapter;

    public void setBrightShow(boolean brightShow) {
        this.brightShow = brightShow;
    }

    public void setCurNoteBean(BookNoteBean curNoteBean) {
        this.curNoteBean = curNoteBean;
    }

    public void setDisplayInfoListener(DisplayInfo.DisplayInfoListener listener) {
        this.chapterListener = listener;
    }

    public void setDrawFinishHandler(Handler handler2) {
        this.cacheHandler = handler2;
    }

    public void setEmptyView(boolean emptyView) {
        this.emptyView = emptyView;
    }

    public void setHEshow(boolean b) {
        // Only false clears the pending menu and toolbar flags; true leaves them as they are.
        if (!b) {
            getPendingFlag = false;
            hasPendingFlip = false;
        }
    }

    public void setHistoryHandler(Handler historyHandler) {
        this.animHandler = historyHandler;
    }

    public void setJumping(boolean jumping) {
        busy = jumping;
    }

    public void setKeywords(String keyStr) {
        bookCode = keyStr;
        // Read mode 0 walks the list by index. Other modes walk the fixed slots 0 to 4, one for
        // each of the PAGE_CACHE_SIZE entries, skipping empty slots.
        if (settings.getReadMode() == 0) {
            for (int i = 0; i < pageCache.size(); i++) {
                if (pageCache.get(i) != null) {
                    pageCache.get(i).setKeyword(keyStr);
                }
            }
        } else {
            for (int i = 0; i <= 4; i++) {
                TextPage p = pageCache.getSlot(i);
                if (p != null) {
                    p.setKeyword(keyStr);
                }
            }
        }
    }

    public void setListenSettingHide(boolean b) {
        isLongPressed = b;
    }

    public void setListenSettingShow(boolean b) {
        isLongPressing = b;
    }

    public void setMenuShow(boolean b) {
        canScroll = b;
    }

    public void setNoteEditing(boolean b) {
        handled = b;
    }

    public void setNoting(boolean bool) {
        pageLayout.setNoting(bool);
    }

    private PageSwitchListener pageCallback;

    public void setPageSwitchListener(PageSwitchListener listener) {
        this.pageCallback = listener;
    }

    public void setPaging(boolean b) {
        this.animating2 = b;
    }

    public void setPlayBookMode(boolean b) {
        isPrepared = b;
    }

    public void setPopWndShowing(boolean b) {
        isFlipping = b;
    }

    public void setRollingPanelVisable(boolean b) {
        inLayout = b;
        // This applies only when rolling is in use. Showing the panel stops the rolling scroller
        // at once, and hiding it resumes pending events.
        if (isRollingSupported()) {
            if (b) {
                drawPageBitmap.forceFinished(true);// 将其强制更新到初始位置
            } else {
                handlePendingEvents(false);
            }
        }
    }

    /**
     * Showing or hiding the rolling view restarts rolling from offset 0 with no turn in progress.
     */
    public void setRollingShow(boolean b) {
        dirty = b;
        refreshOnUiThread();

        drawPageBitmap.forceFinished(true);
        rollingCurrentY = 0f;
        animating2 = false;
        isMoved = false;

        postInvalidate();
    }

    public void setSettingPanelShow(boolean b) {
        forcePageTurn = b;
    }

    public void setShowNote(boolean b) {
        isSelecting = b;
    }

    private PageBitmap pageListener;
    private GestureDetector gestureDetector;

    public void setSizeChangeListener(PageBitmap listener) {
        this.pageListener = listener;
    }

    public void setSpeed(float distance) {
        lastDistance = distance;
    }

    public void setSupport(boolean b) {
        isInitialized = b;
    }

    public void setToolControlHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWaiting(boolean b) {
        coverMode = b;
    }

    private WaterMarkPaintHelper drawState;

    public void setWaterMarkPaintHelper(WaterMarkPaintHelper helper) {
        drawState = helper;
    }

    private boolean retainFlag = false;
    private Handler animHandler = null;

    private ObjectPool<PagebitmapAttachView> attachViewPool;
    private Runnable pageSwitchRunnable;

    public boolean moveByDistance(float distance) {
        if (handleVerticalMove(distance, true)) {
            return false;
        }

        if (distance > 0) {// 下翻页

            // scrollOffset is negative and grows more negative as content moves up. Once the edge
            // is reached and the offset is at or beyond every page but the last two, further
            // downward drags are consumed without moving.
            if (edgeReached && (int) scrollOffset <= -sumPageHeights(pageCache.size() - 2)) {
                return true;
            }

            // Moves of 4 px or less never send this message.
            if (distance > 4) {

                if (canScrollCurrentPage() && handler != null) {
                    handler.sendEmptyMessage(-5);
                }
            }

            if (hasNextPage()) {
                // With a next page present the move is left to the caller (false). Large moves or
                // scroll mode 0 also stop scrolling and refresh first.
                if (distance > 4 || ReadSettings.getInstance().getScrollMode() == 0) {
                    stopAllScroll();
                    refreshView();
                }
                return false;
            }

            // Two successive downward moves, a single move over 30 px, or being more than 50 px
            // past the third-from-last page boundary arms overscrollCount at 2. The turn check
            // below needs it above 1, so one small drag alone never turns the page.
            if (++overscrollCount > 2 || distance > 30 || scrollOffset + sumPageHeights(pageCache.size() - 3) < -50) {
                // 限制过滚动
                overscrollCount = 2;
            }
            scrollOffset = clampScrollOffset(scrollOffset -= distance);

            // A page turn is requested only once the offset has passed every page but the last
            // two, the counter is armed, and no animation is running.
            if (((int) scrollOffset) <= -sumPageHeights(pageCache.size() - 3) && overscrollCount > 1 && !animating) {
                requestPageTurn();
            }

            // When the last cached page has become current, the offset is pinned to its start and
            // edgeReached is set. Later downward moves then return early at the check above until
            // an upward move clears the flag.
            if (getCurPageIndex() == pageCache.size() - 1) {
                scrollOffset = clampScrollOffset(scrollOffset = -sumPageHeights(pageCache.size() - 1));
                animating2 = false;
                edgeReached = true;
                cancelTurn();
                postInvalidate();

                return true;
            }

            postInvalidate();

        } else if (distance < 0) {// 上翻页
            edgeReached = false;

            if (distance < -4) {

                if (hasNextPage() && handler != null) {
                    handler.sendEmptyMessage(-1);
                }

            }

            // Upward moves stop at the top of the current page when that page can still scroll on
            // its own, so scrolling back does not cross into the previous page.
            if (scrollOffset >= -pageCache.getCurrent().getStartY()) {
                if (canScrollCurrentPage()) {
                    scrollOffset = clampScrollOffset(scrollOffset = -pageCache.getCurrent().getStartY());
                    animating2 = false;
                    cancelTurn();
                    postInvalidate();

                    return true;
                }
            }

            // This mirrors the downward case: two upward moves, one over 30 px, or more than 50 px
            // past the first two pages arms the counter at -2.
            if (--overscrollCount < -2 || distance < -30 || scrollOffset + sumPageHeights(2) > 50) {
                // 限制过滚动
                overscrollCount = -2;
            }
            scrollOffset = clampScrollOffset(scrollOffset -= distance);

            // A backward turn needs the offset within the first two pages and an armed counter. If
            // the current page can still scroll, it is only redrawn.
            if ((scrollOffset >= -sumPageHeights(2)) && (overscrollCount < -1) && !animating) {

                if (canScrollCurrentPage()) {
                    postInvalidate();
                    return true;
                }

                requestPageTurn();
            } else if (scrollOffset >= -sumPageHeights(1)) {
                if (canScrollCurrentPage()) {
                    postInvalidate();
                }

                return true;
            }
            postInvalidate();
        }

        return true;
    }

    private boolean isMoved;

    public boolean hasPages2() {
        return (pageCache != null) && (pageCache.size() > 0);
    }

    public boolean requestNextPage(boolean fromUser) {
        if ((pageCache == null) || (pageCache.size() == 0)) {
            return false;
        }

        // Removing before re-sending keeps only one pending message 0. Each call therefore pushes
        // it back: calls at 0 s and 0.5 s deliver it once, at 1.5 s.
        if (animHandler != null) {
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 1000);
        }

        switch (settings.getReadMode()) {
            // In read mode 1, slot 3 must hold at least one paragraph. If it does not, chapter end
            // is handled only when slot 2 holds a valid page, and false is returned either way.
            case 1: {
                TextPage nextPage = pageCache.getSlot(3);
                if ((nextPage == null) || (nextPage.getParagraphs() == null) || (nextPage.getParagraphs().size() <= 0)) {
                    TextPage shownPage = pageCache.getSlot(2);
                    if ((shownPage != null) && shownPage.isValid) {
                        handleChapterEnd(fromUser);
                    }
                    return false;
                }

                // No new turn starts while a turn, an animation or the turn lock is active.
                if (animating2 || animating || turnLocked) {
                    return false;
                }

                PageFlipRunnable.kickScroll(callbackRunnable, 1);
            }
                break;
            case 0: {
                if (pageCache.size() == 0) {
                    stopAllScroll();
                    return false;
                }

                PageFlipRunnable.kickScroll(callbackRunnable, 1);
            }
                break;
        }

        return true;
    }

    public boolean dragByDistance(float distance) {
        // Drags are ignored once the end is reached.
        if (isAtEnd()) {
            return false;
        }

        return moveByDistance(distance);
    }

    public boolean hasParagraphOfClass(Class<?> clazz) {
        for (int i = 0; i < PAGE_CACHE_SIZE; i++) {
            TextPage p = pageCache.getSlot(i);

            if ((p != null) && p.containsParagraphType(clazz)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPageReady2() {
        if ((pageCache == null) || (pageCache.size() == 0)) {
            return false;
        }

        TextPage textPage = getCurrentPageBitmap();
        if (textPage == null) {
            return false;
        }

        BookChapterInfo chapterInfo = textPage.getChapterInfo();
        if (chapterInfo == null) {
            return false;
        }

        if (chapterInfo.hasPreview()) {
            return false;
        } else {
            return scrollToNextPage();
        }
    }

    public void clearHighlight() {
        // Only acts when a keyword is set; clearing it first makes a repeated call a no-op.
        if (this.bookCode != null) {
            this.bookCode = null;

            if (settings.getReadMode() == 0) {
                for (int i = 0; i < pageCache.size(); i++) {
                    if (pageCache.get(i) != null) {
                        pageCache.get(i).pauseParagraphs();
                    }
                }
            } else {

                for (int i = 0; i <= 4; i++) {
                    TextPage p = pageCache.getSlot(i);
                    if (p != null) {
                        p.pauseParagraphs();
                    }
                }
            }
        }
    }

    /**
     * The checks run in a fixed order. With runOnce false, the first state that applies (blocked,
     * menu scroll, pending menu, pending toolbar) returns true before any page is turned. With
     * runOnce true those states only notify and fall through. forcePageTurn always returns without
     * turning.
     */
    public boolean handlePendingEventsFrom(boolean runOnce, boolean fromUser) {
        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }

            if (!runOnce) {
                return true;
            }
        }

        if (canScroll) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }

            if (!runOnce) {
                return true;
            }
        }

        if (forcePageTurn) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }

            return true;
        }

        if (getPendingFlag == true) {
            toggleMenu();

            if (!runOnce) {
                return true;
            }
        }

        if (hasPendingFlip) {
            toggleToolbarView();

            if (!runOnce) {
                return true;
            }
        }

        try {
            // Each animation is started only after requestNextPage accepted the turn, and
            // animating2 is set first so overlapping turns are refused. When rolling is supported,
            // the scroll animation is used whether or not turn animation is enabled.
            if (settings.isTurnAnimationOn()) {
                if (!isRollingSupported()) {
                    if (settings.getTurnAnimationType() == 0) {
                        turnPageAnimated(2);

                        if (requestNextPage(fromUser)) {
                            animating2 = true;
                            startPageTurnAnimation(2);// 启动翻页动画
                        }
                    } else {
                        turnPageInstant(2);

                        if (requestNextPage(fromUser)) {
                            animating2 = true;
                            startTurnAnimation(2);// 启动翻页动画
                        }
                    }
                } else {
                    startScrollAnimation();
                }
            } else {
                if (isRollingSupported()) {
                    startScrollAnimation();
                } else {
                    // isPreloading is true only while requestNextPage runs.
                    isPreloading = true;
                    requestNextPage(fromUser);
                    isPreloading = false;
                }
            }
        } catch (Exception e) {
            LogUtil2.d(e);
        }

        return true;
    }

    public void refreshNote() {
        refreshNote(false);
    }

    // 更新当前状态
    public void refreshNote(boolean bool) {
        pageLayout.refresh(bool);
    }

    /**
     * Refuses to flip with no pages, no current page, no chapter info, or a chapter in preview.
     */
    public boolean canStartFlip() {
        if (pageCache.size() == 0) {
            return false;
        }

        TextPage textPage = getCurrentPageBitmap();
        if (textPage == null) {
            return false;
        }

        BookChapterInfo chapterInfo = textPage.getChapterInfo();
        if (chapterInfo == null) {
            return false;
        }

        if (chapterInfo.hasPreview()) {
            return false;
        }

        return handlePendingEvents(false);
    }

    public void startScrollAnimation() {
        // cacheHandler must have been set through setDrawFinishHandler before this runs.
        cacheHandler.sendEmptyMessage(0);
        drawPageBitmap.forceFinished(true);

        isPreloading = false;

        animating2 = true;
        requestRedraw();

        lastMenuState = 2;

        refreshOnUiThread();

        TextPage page1 = pageCache.getSlot(3);
        if ((page1 != null) && (page1.getParagraphs() != null) && (page1.getParagraphs().size() > 0)) {
            updateCurrentPages();

            PointF touchDown = new PointF(0, 0);

            pageTurner.setCornerPoint(touchDown.x + pageTurner.getOffsetX(), touchDown.y);
            pageTurner.setTurnMode(lastMenuState);
            pageTurner.setTouchStart(touchDown.x, touchDown.y);

            // The rolling scroll runs from rollingCurrentY to lastDrawIndex, and its duration
            // shrinks as lastDistance (set by setSpeed) grows. For example, pageTurnDuration 2,
            // pageTurnDistance 1 and lastDistance 50 give speed 0.5 and startPoint 1.5. With
            // lastDrawIndex 1000 and rollingCurrentY 250, three quarters of the way remains, so
            // the duration is 1.5 * 0.75 * 1000 = 1125 ms.
            int startY = (int) (rollingCurrentY);
            int maxScroll = (lastDrawIndex);
            float speed = lastDistance / 100f;
            float startPoint = pageTurnDuration - (pageTurnDuration - pageTurnDistance) * speed;
            int duration = (int) (startPoint * ((float) (maxScroll - startY) / maxScroll) * 1000);
            drawPageBitmap.startScroll(0, startY, 0, maxScroll - startY, duration);

            postInvalidate();
        } else {
            currentPage = pageBitmaps[1];
            TextPage page2 = pageCache.getSlot(2);

            if (page2 == null) {
                return;
            }

            try {
                // An invalid page whose last end offset is still short of the chapter file size is
                // retried in one second instead of being refreshed. If that check throws, the
                // exception is logged and the pages are refreshed anyway.
                if (!page2.isValid && page2.getLastEndOffset() < page2.getChapterInfo().fileSize) {
                    postDelayed(postRunnable, 1000);
                    return;
                }
            } catch (Throwable ex) {
                LogUtil2.d(ex);
            }
            refreshPages();

        }
    }

    public void finishPendingFlip() {
        TextPage currentPage = pageCache.getSlot(3);

        // Only a dirty page in slot 3 triggers a refresh.
        if ((currentPage != null) && currentPage.isDirty) {
            refreshPages();
        }
    }

    public void initialize(Context _context) {
        Activity activity = ActivityResolver.findActivity(this);
        chapterLoader = new DrawExecutor(activity);

        // pageBitmaps must already hold at least three entries; only the first three are filled
        // here.
        for (int i = 0; i < 3; i++) {
            pageBitmaps[i] = new BitmapPool(activity, chapterLoader);
        }

        attachViewPool = ObjectPoolCenter.create(new ObjectFactory() {
            @Override
            public PagebitmapAttachView create() {
                return (PagebitmapAttachView) LayoutInflater.from(TextDraw.this.getContext())
                        .inflate(AppResources.layout.layout_page_bitmap_attach, null);
            }

        }, 6);

        pageSwitchRunnable = new Runnable() {

            @Override
            public void run() {
                TextDraw.resetD3Layout(TextDraw.this);

                if (TextDraw.getPageCallback(TextDraw.this) != null) {
                    TextDraw.getPageCallback(TextDraw.this).onPageSwitched();
                }
            }

        };

        pageTurner = new PageTurnController();

        ReaderViewHelper.prepareView(this);

        this.settings = ReadSettings.getInstance();
        this.gestureDetector = new GestureDetector(_context, this);
        this.gestureDetector.setIsLongpressEnabled(true);

        setLongClickable(true);
        this.context = _context;

        scroller = new Scroller(getContext(), new LinearInterpolator());

        drawPageBitmap = new Scroller(getContext(), new LinearInterpolator());

        touchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
        cacheBitmap = BitmapFactory.decodeResource(_context.getResources(), AppResources.drawable.text_roll_line);

        resetDrawState();

        chapterJumpEnabled = true;

        animator = new PageMeasurer(_context);

        // This overwrites the static defaultTheme shared by every instance.
        defaultTheme = (int) DisplayInfo.getInstance().getValue();

        // noteLayoutAdapter is passed as it stands at this point.
        pageLayout = new NoteDrawer(noteLayoutAdapter);

        initPageViews();
        initListeners();
    }

    public boolean isTextTooShort2() {
        if (pageCache == null) {
            return false;
        }

        if (animHandler != null) {
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 1000);
        }

        if (!isPreviewNeeded()) {
            hasNextChapter = false;
            canTurn = false;
            return false;
        }

        boolean noPage = true;
        TextPage currentTextPage = pageCache.getSlot(3);

        if ((currentTextPage != null) && (currentTextPage.getParagraphs() != null)
                && (currentTextPage.getParagraphs().size() > 0)) {
            noPage = false;
        } else {
            noPage = true;
        }

        // An empty slot 3 stops all scrolling and returns true, while a missing preview need
        // returns false.
        if (noPage) {
            hasNextChapter = false;
            canTurn = false;

            stopAllScroll();

            return true;// //判断文字是否足够
        }

        if ((mode == 0) && noPage) {
            hasNextChapter = false;
            canTurn = false;

            stopAllScroll();

            return false;
        }

        if (animating2 || animating || turnLocked) {
            return false;
        }

        PageFlipRunnable.kickScroll(callbackRunnable, 1);

        return true;
    }

    public boolean isRollingSupported() {
        if (!isInitialized) {
            return false;
        }

        // Rolling is used only when both setSupport(true) and setRollingShow(true) have been
        // applied.
        if (dirty && isInitialized) {
            return true;
        }

        return false;
    }

    public boolean isPaging() {
        // Polling this in read mode 1 clears a stale animating2 once the scroller has finished, so
        // the flag cannot stay set after the animation ends.
        if ((settings.getReadMode() == 1) && scroller.isFinished() && animating2) {
            scroller.abortAnimation();

            hasNextChapter = false;
            turnLocked = false;
            animating2 = false;
            requestRedraw();
        }

        return animating2;
    }

    public boolean isTextTooShort() {
        int size = 0;

        if (pageCache != null) {
            if (settings.getReadMode() != 1) {
                for (int i = 0; i < pageCache.size(); i++) {
                    TextPage page = pageCache.get(i);
                    if (page != null) {
                        LinkedList<TextParagraph> paragraphs = page.getParagraphs();
                        if (paragraphs != null) {
                            int len = paragraphs.size();
                            for (int j = 0; j < len; j++) {
                                TextParagraph paragraph = paragraphs.get(j);

                                if (!paragraph.isEmpty2()) {
                                    size += paragraph.getData().length();
                                }
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    TextPage page = pageCache.getSlot(i);
                    if (page != null) {
                        LinkedList<TextParagraph> paragraphs = page.getParagraphs();
                        if (paragraphs != null) {
                            int len = paragraphs.size();
                            for (int j = 0; j < len; j++) {
                                TextParagraph paragraph = paragraphs.get(j);

                                if (!paragraph.isEmpty2()) {
                                    size += paragraph.getData().length();
                                }
                            }
                        }
                    }
                }
            }
        }

        // This counts the characters of non-empty paragraphs across all cached pages; fewer than
        // 10 in total counts as too short. An absent cache counts as 0, so it also returns true.
        if (size < 10) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPageTurn2() {
        if (pageCache == null) {
            return;
        }

        PageFlipRunnable.kickScroll(callbackRunnable, 1);
    }

    public boolean isSelectable() {
        return attachViewsVisible;
    }

    public void recycleAllPages() {
        if (pageCache == null) {
            return;
        }

        for (int i = 0; i < TextDraw.PAGE_CACHE_SIZE; i++) {
            TextPage p = pageCache.getSlot(i);
            if (p != null) {
                p.markPendingRefresh();
            }
        }
    }

    public boolean isEmptyPages() {
        boolean empty = true;
        // In read mode 0 emptiness is judged by list size. Otherwise only slot 2 is checked, so
        // other filled slots do not count.
        if (ReadSettings.getInstance().getReadMode() == 0) {
            if (pageCache == null || pageCache.size() == 0) {
                empty = true;
            } else {
                empty = false;
            }
        } else {
            TextPage page1 = pageCache.getSlot(2);
            if (page1 == null) {
                empty = true;
            } else {
                empty = false;
            }
        }

        return empty;
    }

    /**
     * Pending callbacks are cancelled before the pools and loader are released. Because
     * chapterLoader is nulled, a second call skips destroy.
     */
    public void releaseResources() {
        cancelDelayed(delayedRunnable);
        cancelDelayed(pageSwitchRunnable);

        attachViewPool = null;
        for (BitmapPool loader : pageBitmaps) {
            if (loader != null) {
                loader.release();
            }
        }

        if (chapterLoader != null) {
            chapterLoader.destroy();
            chapterLoader = null;
        }
    }

    public boolean hasVisiblePage() {
        if (pageCache == null || pageCache.size() == 0) {
            // 当前界面没有任何章节显示
            return false;
        }

        for (int i = 0; i < pageCache.size(); i++) {
            TextPage page = pageCache.get(i);
            // A page counts only when it is both on screen and dirty.
            if (page != null && page.isInScreen() && page.isDirty) {
                return true;
            }
        }

        return false;
    }

}
