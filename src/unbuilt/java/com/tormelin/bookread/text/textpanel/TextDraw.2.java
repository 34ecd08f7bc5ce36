package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadStateHistory;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.frame.ThreadHelper;
import java.lang.ref.WeakReference;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    public static final int TURN_NEXT = 1;

    public static final int MODE_FLIP2 = 3;
    private static final int MODE_COVER = 4;

    public final static int PAGE_CACHE_SIZE = 5;
    public static int defaultTheme = DeviceInfo.getDefaultTheme();

    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;

    public static final int DEFAULT_MARGIN = BitmapUtil.dipToPx(8f);

    private PageMeasurer animator;

    private NoteDrawer pageLayout;

    private Scroller scroller;
    private long downTime;

    private ObjectPool<PagebitmapAttachView> attachViewPool;

    private PageTurnController pageTurner;

    private int touchSlop;

    private ReadSettings settings;
    private boolean canTurn;

    private DrawExecutor chapterLoader;

    private boolean hasNextChapter;

    private boolean canScroll;
    private int lineSpacing;

    private WaterMarkPaintHelper drawState;

    private boolean isPreloading;

    private int lastMenuState;

    private PageBitmapHolder.PageBitmapCallBack pageBitmapCallBack;
    private PageBitmap pageListener;
    private DisplayInfo.DisplayInfoListener chapterListener;
    private GestureDetector gestureDetector;

    private final byte[] lock = new byte[0];

    private Paint paint = new Paint(1);

    private float scrollOffset = 0.0F;

    private int viewHeight = -1;

    private boolean turnPageAllowed = true;

    private Handler handler = null;

    private Handler adjustScrollHandler = null;

    private int activePageIndex = -1;

    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);

    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();

    private boolean interceptTouch = false;

    private volatile boolean animating = false;

    private boolean edgeReached = false;

    private boolean coverMode = false;

    private int orientation = 0;

    private boolean animating2 = false;

    private boolean getPendingFlag = false;

    private boolean hasPendingFlip = false;
    private boolean moved = false;

    private boolean isSelecting = false;

    private boolean firstLayout = true;

    private boolean handled = false;

    private boolean isFlipping = false;

    private boolean dragging = false;

    private boolean locked = false;

    private boolean busy = false;

    private ReadStateHistory layoutMetrics = new ReadStateHistory();

    private PointF downPoint = new PointF();

    private PointF touchDownPoint = new PointF();

    private int lastTurnResult = 0;

    private boolean brightShow = false;

    private boolean dirty = false;

    private boolean inLayout = false;
    private boolean forcePageTurn = false;

    private boolean isPrepared = false;

    private boolean emptyView = false;

    private boolean chapterJumpEnabled = true;
    private int chapterSwitchState = MODE_NORMAL;

    private int availableHeight = -1;

    private final int cacheSize;

    private float rollingCurrentY;

    private float downX;
    private float downY;
    private float lastY;
    private float lastFlingVelocity;

    private boolean isMoved;

    private long lastActionTime;
    private Runnable delayedRunnable;

    private boolean isPageTurnEnabled;

    private NoteDrawer.Callback noteCallback;

    BitmapPool[] pageBitmaps;

    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0f;
    }

    private boolean handleTouchEvent(MotionEvent event) {
        // These guards run in order, and each one consumes the event, so an earlier flag hides
        // every later path, including the gesture detector at the end.
        if (emptyView) {
            return true;
        }
        if (chapterSwitchState != MODE_NORMAL) {
            return true;
        }

        // Masking with 0xff strips the pointer index bits so that secondary-pointer events compare
        // equal to the plain action codes.
        int n = event.getAction() & 0xff;

        if (n == MotionEvent.ACTION_DOWN) {
            this.touchDownPoint.x = event.getX();
            this.touchDownPoint.y = event.getY();
        }

        if (n == MotionEvent.ACTION_UP) {
            PageMeasurer pageAnimator = animator;
            if (pageAnimator != null && pageAnimator.getScrollDelta() != 0) {
                // When the current page can still scroll but there is no next page, a negative
                // delta is dropped so the content cannot be pushed past the end.
                if (canScrollCurrentPage() && !hasNextPage()) {

                    if (this.animator.getScrollDelta() < 0) {
                        this.animator.setScrollDelta(0);
                    }

                }

                if (this.animator.getScrollDelta() != 0) {
                    float offset = clampScrollOffset(this.scrollOffset -= (float) animator.getScrollDelta());
                    this.scrollOffset = offset;
                    // Offsets within one pixel of zero are snapped to exactly 0 so the page rests
                    // flush, with no sub-pixel remainder.
                    if (offset < 1.0F && offset > -1.0F) {
                        this.scrollOffset = 0.0F;
                    }

                    this.postInvalidate();

                    this.animator.setScrollDelta(0);
                }
                if (this.animator.getMessageWhat() != -1001) {

                    if (handler != null) {
                        // The message is sent only when BitmapUtil.checkInterval allows it, for a
                        // key built from the message code with a 5000 ms window. Either way the
                        // event is consumed.
                        if (BitmapUtil.checkInterval(0xff0f0000 | this.animator.getMessageWhat(), 5000)) {
                            handler.sendEmptyMessage(this.animator.getMessageWhat());
                        }
                    }
                    return true;
                }
            }

            if (canScroll) {
                if (handler != null) {
                    handler.sendEmptyMessage(-2);
                }
                return true;
            }

            if (forcePageTurn) {
                if (handler != null) {
                    handler.sendEmptyMessage(-12);
                }
                return true;
            }
        }

        if (canScroll) {
            return true;
        }

        if (forcePageTurn) {
            return true;
        }

        // From this point on the event is consumed and goes no further, even when no message is
        // sent.
        if (isPrepared) {
            if (n == MotionEvent.ACTION_UP) {
                if (!isLongPressing()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(6);
                    }
                } else if (isLongPressing() && isUpdating()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(-6);
                    }
                }
            }

            return true;
        }

        if (isBlocked()) {
            if (n == MotionEvent.ACTION_UP) {
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(-8);
                }
            }

            return true;
        }
        if (dragging || busy || this.coverMode) {
            return true;
        }

        if (this.pageLayout.isNoteShowing()) {
            if (n == MotionEvent.ACTION_UP) {
                this.pageLayout.setNoteShowing(false);
            }
            return true;
        }
        if (n == MotionEvent.ACTION_DOWN) {
            this.pageLayout.setNoteShowing(false);
        }
        if (isChapterReady() && this.pageLayout.onParagraphTouch(event)) {
            return true;
        }

        if (dispatchTouchAction(event.getX(), event.getY(), n)) {
            return true;
        }

        if (n == MotionEvent.ACTION_DOWN) {

            isPageTurnEnabled = true;

            this.touchDownPoint.x = event.getX();
            this.touchDownPoint.y = event.getY();

            if (this.isFlipping) {
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(100003);
                }
                return true;
            }

            if (this.brightShow) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(100008, event));
                }
                return false;
            }

            if (isRollingSupported() && this.inLayout) {
                if (adjustScrollHandler != null) {
                    this.adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                }
                return false;
            }

            // Turn mode 1 has three branches: rolling scroll, page animation (curl when the
            // animation type is 0, slide otherwise), or a plain tap with no animation.
            if (this.settings.getTurnMode() == 1) {
                if (isRollingSupported()) {
                    this.pageTurner.setTouchAction(0);
                    this.isMoved = true;
                    this.scroller.forceFinished(true);
                    this.hasNextChapter = false;
                    this.downX = event.getX();
                    // In rolling mode lastFlingVelocity holds the last X coordinate, not a speed.
                    // It is compared with downX on release.
                    lastFlingVelocity = this.downX;
                    this.downY = event.getY();
                    this.lastY = downY;
                    this.downTime = System.currentTimeMillis();

                    // A press outside the content area sets hasNextChapter at once, so release
                    // handling treats it as already past the slop.
                    if (!isInContentArea(event)) {
                        this.hasNextChapter = true;
                    }
                } else if (settings.isPageAnimation()) {

                    // Presses that checkInterval(100991, 250) rejects are returned unconsumed
                    // before any curl or slide starts.
                    if (!BitmapUtil.checkInterval(100991, 250)) {
                        return false;
                    }
                    if (0 == settings.getAnimationType()) {

                        this.stopScroll();

                        if (!this.canTurn && this.pageTurner != null) {
                            canTurn = false;
                            hasNextChapter = false;
                            float startX = event.getX();
                            float startY = event.getY();
                            this.downPoint.x = startX;
                            this.downPoint.y = startY;
                            pageTurner.startCurl(startX, startY, true);

                            // Outside the content area the curl or slide jumps straight to the
                            // press point instead of waiting for a move.
                            if (!isInContentArea(event)) {
                                if (turnByTouch(startX, startY, n) && canTurnPage()) {
                                    pageTurner.curlTo(startX, startY, true);
                                    updateCurrentPages();
                                }
                                hasNextChapter = true;
                            }
                        }

                    } else {

                        this.stopScroll();

                        if (!this.canTurn && this.pageTurner != null) {
                            canTurn = false;
                            hasNextChapter = false;

                            float startX = event.getX();
                            float startY = event.getY();
                            downPoint.x = startX;
                            downPoint.y = startY;
                            pageTurner.startSlide(startX, startY);

                            if (!isInContentArea(event)) {
                                if (turnByTouch(startX, startY, n) && canTurnPage()) {
                                    pageTurner.slideTo(startX, startY);
                                    updateCurrentPages();
                                }
                                hasNextChapter = true;
                            }
                        }
                    }

                } else {
                    if (!isInContentArea(event)) {
                        this.hasNextChapter = true;
                    } else {
                        hasNextChapter = false;
                    }
                }
            }

            // This runs for every press that gets this far, whether or not a page turn started
            // above.
            pageLayout.onTouchDown(event, isChapterReady());
            if (isChapterReady()) {
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(100004);
                }
            }

        } else if (n == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            if (!this.canTurn && !isChapterReady() && this.moved) {
                // Movement of more than DEFAULT_MARGIN (8 dp) on either axis from the recorded
                // down event cancels the pending long press and clears the current note.
                if (Math.abs(this.pageLayout.getDownEvent().getX() - event.getX()) > DEFAULT_MARGIN || Math.abs(this.pageLayout.getDownEvent().getY() - event.getY()) > DEFAULT_MARGIN) {
                    this.pageLayout.cancelLongPress();

                    BookManager.setCurrentNote(null, null);
                }
            }
            if (this.handled) {
                return true;
            }
            if (this.isSelecting) {
                return true;
            }
            if (this.settings.getTurnMode() == 1 && event.getPointerCount() == 1 && this.canTurnPage() && this.pageTurner != null) {

                if (isRollingSupported()) {
                    pageTurner.setTouchAction(2);

                    // In rolling mode the first move past touchSlop only arms scrolling. Content
                    // follows the finger only from the next move on, and each step is clamped by
                    // clampY.
                    if (!hasNextChapter) {
                        if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                            hasNextChapter = true;
                        }
                    } else {
                        float offsetY = clampY(pageTurner.getOffsetY() + event.getY() - lastY);
                        lastY = event.getY();
                        lastFlingVelocity = event.getX();
                        this.pageTurner.scrollTo(event.getX(), offsetY);
                        invalidate();
                    }

                    return true;

                } else if (settings.isPageAnimation()) {
                    if (0 == settings.getAnimationType()) {

                        // In text selection mode the turner's own slop is used as the redraw step;
                        // otherwise DEFAULT_MARGIN is used. The curl is redrawn only after moving
                        // more than this step from the last drawn point.
                        float minDistance = pageLayout.isSelectionMode() ? pageTurner.getTouchSlop() : DEFAULT_MARGIN;

                        if (turnByTouch(x, y, n)) {
                            this.canTurn = true;
                            hasNextChapter = true;
                            pageTurner.setTouchAction(2);
                            if (Math.abs(this.downPoint.x - x) > minDistance || Math.abs(this.downPoint.y - y) > minDistance) {
                                this.downPoint.x = x;
                                this.downPoint.y = y;
                                this.refresh();
                                pageTurner.curlTo(x, y, true);
                                updateCurrentPages();
                                invalidate();
                                return true;
                            }
                        } else {
                            canTurn = false;
                        }

                    } else {

                        if (turnByTouch(x, y, n)) {
                            pageTurner.setTouchAction(2);
                            this.downPoint.x = x;
                            // The slide follows X only. Y is pinned to 1.0.
                            pageTurner.slideTo(x, 1.0F);
                            this.refresh();
                            updateCurrentPages();
                            this.canTurn = true;

                            if (!isInContentArea(event)) {
                                hasNextChapter = true;
                            }
                            invalidate();
                            return true;
                        }

                        canTurn = false;
                    }
                }
            }

            if (isChapterReady()) {
                return this.pageLayout.onTouchMove(event);
            }

        } else if (n == MotionEvent.ACTION_UP) {

            // relayoutText runs before any of the release branches below, including the early
            // returns.
            relayoutText();

            // A release without movement while a chapter is ready returns here, before moved,
            // handled and isSelecting are reset.
            if (isChapterReady() && !moved) {
                BookNoteBean noteBean = BookManager.getCurrentNote();

                if (noteBean != null && noteBean.getStart() < noteBean.getEnd()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(100005);
                    }
                    invalidate();
                }
                return false;
            }
            moved = false;

            if (handled) {
                // handled and isSelecting are cleared only once no flip is running, so a flip
                // still in progress keeps swallowing releases.
                if (!this.isFlipping) {
                    this.handled = false;
                }
                return true;
            }

            if (isSelecting) {
                if (!this.isFlipping) {
                    this.isSelecting = false;
                }
                return true;
            }

            if (this.settings.getTurnMode() == 1) {
                if (isRollingSupported()) {
                    pageTurner.setTouchAction(1);
                    // A quick tap counts only when it comes within 200 ms of the press and stays
                    // within touchSlop on both axes. For such a tap the release Y is used;
                    // otherwise the turner's current scroll offset is used.
                    if (hasNextChapter && System.currentTimeMillis() - downTime < 200L && Math.abs(downY - lastY) < touchSlop && Math.abs(downX - lastFlingVelocity) < touchSlop) {
                        this.rollingCurrentY = event.getY();
                    } else {
                        this.rollingCurrentY = pageTurner.getOffsetY();
                    }

                    this.handlePendingEventsFrom(false, true);

                } else if (settings.isPageAnimation() && this.canTurnPage() && this.pageTurner != null) {

                    if (0 == settings.getAnimationType()) {
                        float actionX = event.getX();
                        float actionY = event.getY();
                        if (this.hasNextChapter) {
                            this.pageTurner.curlTo(actionX, actionY, true);
                        }
                        pageTurner.endCurl(actionX, actionY, true);

                    } else {
                        float actionX = event.getX();
                        float actionY = event.getY();

                        if (this.hasNextChapter) {
                            pageTurner.slideTo(actionX, actionY);
                        }
                        pageTurner.endSlide(actionX, actionY);
                    }

                }

                this.handleTapAction(event);
            }
        }

        boolean ret;

        // Reached only by events that none of the branches above consumed.
        if ((ret = this.gestureDetector.onTouchEvent(event)) == true) {
            return ret;
        }

        return false;
    }

    static int getLineSpacing(TextDraw v) {
        return v.lineSpacing;
    }

    private boolean handleTapAction(MotionEvent event) {
        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }

        if (canScroll) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }
        if (forcePageTurn) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }

        // Tapping a note is checked only when nothing is locked or animating, and no drag turn is
        // under way.
        if (!locked && !animating && !animating2 && (!canTurn || !this.hasNextChapter)) {

            BookChapterInfo info = getChapterInfo();

            if ((info == null ? null : info.bookNoteBeans) != null) {
                String selection = getTextAt(event.getX(), event.getY());

                if (selection != null && !selection.equals("")) {
                    float startY = event.getY();

                    // The tap Y is clamped to [paddingTop, viewHeight + paddingTop] before the
                    // note popup is placed 40 px left of and 15 px above the tap.
                    if (startY < getPaddingTop()) {
                        startY = getPaddingTop();
                    }
                    if (startY > viewHeight + getPaddingTop()) {
                        startY = viewHeight + getPaddingTop();
                    }
                    this.pageLayout.showNoteAt(event.getX() - 40.0F, startY - 15.0F);
                    Message msg = new Message();
                    msg.what = 100006;
                    msg.obj = startY;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    // Setting handled makes the following moves and the release of this gesture be
                    // consumed.
                    handled = true;
                    return true;
                }
            }
        }

        // getPendingFlag and hasPendingFlip each end the tap here, so only one of the two toggles
        // runs.
        if (getPendingFlag) {
            toggleMenu();
            return true;
        }

        if (hasPendingFlip) {
            toggleToolbarView();
            return true;
        }

        if (handleTapUp(event)) {
            return true;
        }

        float eventX = event.getX();
        float eventY = event.getY();

        if (chapterListener != null && isPointInMenuHandle(eventX, eventY)) {
            chapterListener.onClick(this);
            return true;
        }

        // A tap in the content area with no drag under way opens the menu, or, when dirty is set,
        // passes the event to adjustScrollHandler instead.
        if (this.isInContentArea(event) && !this.hasNextChapter) {
            animating2 = false;
            this.hasNextChapter = false;
            this.canTurn = false;
            if (dirty) {
                if (adjustScrollHandler != null) {
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                }
            } else if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        } else {
            // Rolling mode never turns pages by tap.
            if (isRollingSupported()) {
                return true;
            }
            boolean turned = false;
            try {
                // The history is cleared before every tap turn, whether or not a turn actually
                // happens.
                this.layoutMetrics.clear();

                if (settings.isPageAnimation()) {
                    if (this.turnByTouch(eventX, eventY, event.getAction())) {
                        this.updateCurrentPages();
                    }

                    lastMenuState = this.pageTurner.getTurnDirection();

                    // Direction 1 turns back and 2 turns forward. 65 and 66 count as turned
                    // without any call here.
                    if (lastMenuState == 1) {
                        turned = this.startPageTurn(true);
                    } else if (lastMenuState == 2) {
                        turned = this.requestNextPage(true);
                    } else if (lastMenuState == 65 || lastMenuState == 66) {
                        turned = true;
                    }

                    if (turned && !isPreloading) {
                        this.animating2 = true;
                        // 弱引用，避免回调持有视图
                        final WeakReference<TextDraw> ref = new WeakReference<TextDraw>(this);
                        ThreadHelper.postTimeout(new Runnable() {
                            @Override
                            public void run() {
                                TextDraw self = ref.get();
                                if (self == null) {
                                    return;
                                }
                                TextDraw.resetPagePosition(self);
                            }
                        });
                    }

                } else {
                    // The previous result is fed back in, so the direction may depend on the last
                    // tap as well as on how far the finger moved.
                    int direction = this.calcTurnDirection(eventX, this.touchDownPoint.x, this.lastTurnResult);
                    lastTurnResult = direction;

                    switch (direction) {
                        case 1:
                            this.startPageTurn(true);
                            break;
                        case 2:
                            this.requestNextPage(true);
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil2.printStackTrace(e);
            }
        }

        return true;
    }

    static void setScrollOffset(TextDraw textDraw, float textHeight) {
        textDraw.scrollOffset = textHeight;
    }

    private boolean handleSingleTap(MotionEvent e) {

        // An availableHeight of -1 means unset, and the screen height is used instead.
        float menuHeight = availableHeight == -1 ? getResources().getDisplayMetrics().heightPixels : availableHeight;

        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }

        if (canScroll) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }

        if (forcePageTurn) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }

        if (!locked && !animating && !animating2) {
            BookChapterInfo chapter = getChapterInfo();

            if ((chapter == null ? null : chapter.bookNoteBeans) != null) {
                String pageText = getTextAt(e.getX(), e.getY());
                if (pageText != null && !pageText.equals("")) {
                    Message msg = new Message();
                    msg.obj = pageText;
                    msg.what = 100007;

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    return true;
                }
            }
        }

        // Unlike the tap-action path, these toggles do not end the tap, so a page turn or menu can
        // still follow.
        if (getPendingFlag) {
            toggleMenu();
        }

        if (hasPendingFlip) {
            toggleToolbarView();
        }

        if (handleTapUp(e)) {
            return true;
        }

        float y = e.getY();
        // 屏幕按高度分为三段：中间区域打开菜单，上段前翻，下段后翻
        float part = menuHeight / 3.0F;

        // && binds tighter than ||, so isLandscape(y) alone opens the menu even when
        // interceptTouch is set.
        if (y > part && y < 2.0f * part && !this.interceptTouch || isLandscape(y)) {
            if (this.dirty) {
                if (adjustScrollHandler != null) {
                    this.adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, e));
                }
            } else if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        } else {
            layoutMetrics.clear();
            if (y < part && !settings.isTapAlwaysNext()) {
                try {
                    this.startPageTurn(true);
                } catch (Exception exception) {
                    LogUtil2.printStackTrace(exception);
                }
            } else {
                this.requestNextPage(true);
            }
        }
        return true;
    }

    static void setTurnPageAllowed(TextDraw v, boolean allowed) {
        v.turnPageAllowed = allowed;
    }

    private void drawPrevPage(Canvas canvas, Rect bookboxRect) {
        drawPageBitmap(pageBitmaps[1], canvas, bookboxRect);
    }

    private void moveToNextPage() {
        // As the top page leaves the cache, its height is added to scrollOffset and orientation so
        // the content on screen stays where it is. orientation is truncated to int on each add.
        TextPage nextPage = pageCache.removeFirst();
        if (nextPage != null) {
            float total = nextPage.getDrawHeight();
            this.scrollOffset += total;
            this.orientation = (int) (orientation + total);
            showPage(nextPage);
        }
    }

    static void setMoved(TextDraw v, boolean moved) {
        v.moved = moved;
    }

    /**
     * A null bitmap draws nothing. Only the left edge goes through PageTurnHelper.convertX; the
     * top is used as given.
     */
    private void drawPageBitmap(BitmapPool pageBitmap, Canvas canvas, Rect bookboxRect) {
        int left = PageTurnHelper.convertX(bookboxRect.left);
        if (pageBitmap != null) {
            pageBitmap.draw(canvas, left, bookboxRect.top, paint);
        }
    }

    private void preparePrevPage() {
        TextPage nowPage = pageCache.removeLast();
        if (nowPage != null) {
            showPage(nowPage);
        }
    }

    static void setEdgeReached(TextDraw v, boolean edgeReached) {
        v.edgeReached = edgeReached;
    }

    /**
     * 释放页面
     */
    private void releasePage(TextPage page) {
        if (page == null) {
            return;
        }
        // The attach view is taken from the page before the page's reference is cleared, so it can
        // still be returned to the pool.
        PagebitmapAttachView attachView = page.attachView;
        page.detachParagraphs();
        page.attachView = null;

        if (attachView != null) {
            attachView.reset();
            // The view is removed from its parent before it goes back to the pool; Android refuses
            // to add a view that already has a parent when it is reused.
            ViewGroup parent = (ViewGroup) attachView.getParent();
            if (parent != null) {
                parent.removeView(attachView);
            }
            if (attachViewPool != null) {
                attachViewPool.release(attachView);
            }

        }
        page.unlinkNeighbors();
        // The callback is told last, after the page has lost its views and its neighbour links.
        if (pageBitmapCallBack != null) {
            pageBitmapCallBack.onPageReleased(page);
        }
    }

    static void setAnimating2(TextDraw v, boolean animating2) {
        v.animating2 = animating2;
    }

    private void updateAttachViewVisibility() {

        if (pageCache == null) {
            return;
        }

        boolean showAttachView;
        // When dirty is set the attach views are always hidden. Otherwise, in turn mode 0 with no
        // page ready they are shown; in every other case they are shown only in mode 1 while
        // animating2 is false.
        if (!dirty) {
            int turnMode = ReadSettings.getInstance().getTurnMode();
            showAttachView = true;
            boolean scrollShow = turnMode == 1 && !animating2;
            if (ReadSettings.getInstance().getTurnMode() != 0 || isPageReady()) {
                showAttachView = scrollShow;
            }
        } else {
            showAttachView = false;
        }

        // Any pending show is cancelled first, so at most one delayed show is queued. Hiding takes
        // effect at once, while showing waits 800 ms.
        cancelDelayed(delayedRunnable);
        if (showAttachView) {
            postDelayed(delayedRunnable, 800L);
        } else {
            setAllAttachViewVisibility(false);
        }
    }

    static void setLocked(TextDraw v, boolean locked) {
        v.locked = locked;
    }

    static void setCanTurn(TextDraw v, boolean canTurn) {
        v.canTurn = canTurn;
    }

    static void setHasNextChapter(TextDraw v, boolean hasNext) {
        v.hasNextChapter = hasNext;
    }

    /**
     * Finds which cached page holds yOffset, where yOffset is 0 at the top of the first cached
     * page and grows more negative the further down the content is scrolled. Example: with page
     * heights 1000 and 1000 and yOffset = -1500, page 0 is skipped (-1500 is not above -1000),
     * page 1 matches (-1500 > -2000), and pageOffset = (-1500 + 1000) * -1 = 500, that is 500 px
     * into page 1.
     */
    private final void locatePage(PageInfo pageInfo, float yOffset, boolean needRightIndex) {

        if (pageCache == null) {
            return;
        }

        int index = 0;
        float pageStart = 0f;

        // 查找 yOffset 所在的页
        while (index < pageCache.size()) {
            // A null slot ends the search, so the pages after a gap are never looked at.
            if (pageCache.get(index) == null) {
                break;
            }

            if (yOffset > -(pageCache.get(index).getDrawHeight() + pageStart)) {
                break;
            }

            pageStart += pageCache.get(index).getDrawHeight();
            ++index;
        }

        // If yOffset lies past every cached page and the caller needs a real index, it is clamped
        // to the last page with offset 0 instead of returning an index one past the end. An empty
        // cache gives index -1 here.
        if (needRightIndex && index == pageCache.size()) {
            pageInfo.pageIndex = index - 1;
            pageInfo.pageOffset = 0f;
            LogUtil2.error("can not find page, yOffset=" + yOffset);
        } else {
            pageInfo.pageIndex = index;
            float offset = (yOffset + pageStart) * -1.0F;
            pageInfo.pageOffset = offset;
            // Offsets with a fraction above 0.99 are nudged up by 0.01 so that a later int cast
            // lands on the next whole pixel. Example: 499.995 becomes 500.005, which truncates to
            // 500 instead of 499. Negative offsets never take this branch, because their fraction
            // is negative.
            if (offset - (int) offset + 0.01f > 1f) {
                pageInfo.pageOffset = offset + 0.01f;
            }
        }
    }

    static void setInterceptTouch(TextDraw v, boolean interceptTouch) {
        v.interceptTouch = interceptTouch;
    }
}
