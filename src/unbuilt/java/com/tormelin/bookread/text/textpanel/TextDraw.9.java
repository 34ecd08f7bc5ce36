package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import androidx.annotation.Nullable;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadStateHistory;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.data.ObjectPool;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static final int TURN_NEXT = 1;
    private final static boolean DEBUG = false;
    public static int sDrawMode = DrawModeUtils.getDrawMode();
    private Scroller scroller;
    private NoteDrawer noteDrawer;
    private ObjectPool<PagebitmapAttachView> attachViewPool;
    private PageTurnController pageTurnController;
    private BitmapPool currentBitmapPool;
    private ReadSettings settings;
    private BitmapPool backupBitmapPool;
    private boolean nextPageRequested;
    private DrawExecutor drawExecutor;
    private boolean prevPageRequested;
    private int screenWidth;
    private int screenHeight;
    private ReadHelper readHelper;
    private int contentHeight;
    private boolean touchMoved;
    private String filePath;
    private GestureDetector gestureDetector;
    private final byte[] lock = new byte[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scrollOffset = 0;
    private float lastScrollOffset = 0;
    private float[] absXY = new float[2];
    private int markStart = -1;
    private int markEnd = -1;
    private boolean canTurnPage = true;//可以翻页
    private Handler cacheHandler = null;
    private Handler handler = null;
    private Handler adjustScrollHandler = null;
    private int activePageIndex = -1;
    /**
     * The buffer holds five pages, and computeTarget treats any page index of 5 or more as out of
     * range.
     */
    private PageBitmapList<TextPage> pageBitmaps = new PageBitmapList<>(5);
    private boolean isLocked = false;                //是否锁定
    private volatile boolean canDraw = false;
    private String bookCode = null;
    private DrawRunnable pageLoader = new DrawRunnable();
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean interceptTouch = false;                 //是否拦截触屏
    private volatile boolean animating = false; // 页面动画翻页
    private boolean actionEnabled = true;
    private boolean edgeReached = false;
    private boolean coverMode = false; //是否是封面
    private int orientation = 0;
    private Context context = null;
    private int mode = 0;
    private boolean getPendingFlag = false;
    private boolean hasPendingFlip = false;
    private boolean moved = false;
    private boolean isSelecting = false;
    private boolean firstLayout = true;
    private boolean handled = false;
    private boolean isFlipping = false;
    private boolean dragging = false;
    private boolean flipCompleted = false;
    private boolean busy = false;
    private BookNoteBean curNoteBean = null;
    private ReadStateHistory layoutMetrics = new ReadStateHistory();
    private PointF downPoint = new PointF(); //按下点
    private int lastTurnResult = 0;
    private boolean emptyView = false;
    private long lastTapTime = 0L; //上次点击时间
    private boolean brightnessAdjusting = false;
    private final int invalidPointer;
    private float downX2;
    private float downY2;
    private float eventX2;
    private float eventY2;
    private float rollingCurrentY;
    private boolean isMoved;
    private int pageTurnDistance;
    private int pageTurnDuration;
    private Bitmap cacheBitmap;
    private volatile boolean isInitialized;
    private int forceWrap;
    private long lastActionTime;
    private Runnable delayedRunnable;
    private long lastAnimTime;
    public boolean attachViewsVisible;
    private boolean isPageTurnEnabled;
    private Runnable postRunnable;
    private NoteDrawer.LayoutResult controllerListener;
    BitmapPool[] pageBitmapPools;

    public TextDraw(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidPointer = -2;
        downX2 = 0.0F;
        downY2 = 0.0F;
        eventX2 = 0.0F;
        eventY2 = 0.0F;
        rollingCurrentY = 0.0F;
        isMoved = false;
        pageTurnDistance = 4;
        pageTurnDuration = 24;
        cacheBitmap = null;
        isInitialized = false;
        forceWrap = -1;
        lastActionTime = -1L;
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                TextDraw.setPendingRefresh(TextDraw.this, true);
                TextDraw.refreshPages(TextDraw.this);
            }
        };
        lastAnimTime = 0L;
        attachViewsVisible = true;
        isPageTurnEnabled = true;
        postRunnable = new Runnable() {
            @Override
            public void run() {
                TextDraw.this.delayedUpdate();
            }
        };
        // This listener is handed to note drawing, and every method forwards to this view's state.
        // sendMessage does nothing while the handler is null. isLandscape compares width to
        // height, so a square screen counts as portrait.
        controllerListener = new NoteDrawer.LayoutResult() {
            @Override
            public Paint getPaint() {
                return TextDraw.accessPaint(TextDraw.this);
            }

            @Override
            public void runOnDrawThread(Runnable runnable) {
                TextDraw.this.runOnDrawThread(runnable);
            }

            @Override
            public PageInfo findPage(float offset, boolean needRightIndex) {
                return TextDraw.findPage(TextDraw.this, offset, needRightIndex);
            }

            @Override
            public int getCurrentPosition() {
                return TextDraw.accessCurrentPosition(TextDraw.this);
            }

            @Override
            public int getBottomPadding() {
                return TextDraw.accessBottomPadding(TextDraw.this);
            }

            @Override
            public boolean isLandscape() {
                return TextDraw.accessScreenWidth(TextDraw.this) > TextDraw.accessScreenHeight(TextDraw.this);
            }

            @Override
            public ParaBitmapInfo getParaBitmapInfo(float y) {
                return TextDraw.getParaBitmapInfo(TextDraw.this, y);
            }

            @Override
            public Context getContext() {
                return TextDraw.accessContext(TextDraw.this);
            }

            @Override
            public int getHeight() {
                return TextDraw.this.getHeight();
            }

            @Override
            public PageBitmapList<TextPage> getPageBitmaps() {
                return TextDraw.accessPageBitmaps(TextDraw.this);
            }

            @Override
            public int getScreenHeight() {
                return TextDraw.accessScreenHeight(TextDraw.this);
            }

            @Override
            public int getScreenWidth() {
                return TextDraw.accessScreenWidth(TextDraw.this);
            }

            @Override
            public void setCurNoteBean(BookNoteBean curNoteBean) {
                TextDraw.this.setCurNoteBean(curNoteBean);
            }

            @Override
            public float getScrollOffset() {
                return TextDraw.accessScrollOffset(TextDraw.this);
            }

            @Override
            public void invalidate() {
                TextDraw.this.invalidate();
            }

            @Override
            public void sendMessage(int msg) {
                if (TextDraw.accessHandler(TextDraw.this) != null) {
                    TextDraw.accessHandler(TextDraw.this).sendEmptyMessage(msg);
                }
            }

            @Override
            public PageInfo findPageAt(float touchEventY) {
                return TextDraw.this.findPageAt(touchEventY);
            }

            @Override
            public boolean isSelecting() {
                return TextDraw.accessIsSelecting(TextDraw.this);
            }

            @Override
            public void setLongPressState(boolean longPressState) {
                TextDraw.setLongPressState(TextDraw.this, longPressState);
            }

            @Override
            public float getVerticalPadding() {
                return TextDraw.accessTopPadding(TextDraw.this) + TextDraw.accessBottomPadding(TextDraw.this);
            }

            @Override
            public int getTopPadding() {
                return TextDraw.accessTopPadding(TextDraw.this);
            }

            @Override
            public void notifyPageChanged() {
                TextDraw.this.notifyPageChanged();
            }

            @Override
            public View getView() {
                return TextDraw.this;
            }

            @Override
            public int getPageStyle() {
                return TextDraw.accessPageStyle(TextDraw.this);
            }

            @Override
            public float getPageTop(int index) {
                return TextDraw.getPageTop(TextDraw.this, index);
            }
        };
        pageBitmapPools = new BitmapPool[3];
        init(context);
    }

    public TextDraw(Context context) {
        this(context, null);
    }

    /**
     * This always returns 0, so no height is reserved for a battery bar.
     */
    private int getBatteryBarHeight() {
        return 0;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * 惯性滚动
     */
    private class DrawRunnable implements Runnable {
        int direction;
        private int lastY;
        private boolean firstStep = true;

        /**
         * Starts a fling on the shared scroller and drives it by reposting this runnable. A zero
         * velocity starts nothing, so neither onTurnEnd nor onScrollFinished is called for it.
         */
        public void start(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            // The sign of the velocity becomes the direction used at the end to decide whether
            // pages shift: positive is 1, negative is -1.
            direction = initialVelocity <= 0 ? -1 : 1;
            TextDraw.this.removeCallbacks(this);
            // The scroller is bounded to 0..Integer.MAX_VALUE in Y. A negative fling therefore
            // starts at the top of that range so it has room to travel down, and a positive fling
            // starts at 0. lastY starts equal to startY, so the first delta is measured from the
            // fling's origin.
            int startY = lastY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            TextDraw.accessScroller(TextDraw.this).fling(0, startY, 0, initialVelocity, 0, 0, 0, Integer.MAX_VALUE);
            TextDraw.this.post(this);
            firstStep = true;
        }

        @Override
        public void run() {
            // While page turning is disabled the loop stops silently: no repost, no onTurnEnd, no
            // onScrollFinished.
            if (!TextDraw.accessIsPageTurnEnabled(TextDraw.this)) {
                return;
            }
            TextDraw.accessScroller(TextDraw.this).computeScrollOffset();
            int currY = TextDraw.accessScroller(TextDraw.this).getCurrY();
            // 第一步没有位移时补一个像素，保证滚动能开始
            if ((currY == 0 || lastY == currY) && firstStep) {
                firstStep = false;
                if (currY == 0) {
                    currY = 1;
                } else {
                    currY--;
                }
            }
            firstStep = false;
            // moveDistance equals currY - lastY, so the content moves by the scroller's progress
            // since the previous frame.
            int delta = lastY - currY;
            if (delta != 0) {
                TextDraw draw = TextDraw.this;
                float moveDistance = -delta;
                // If interceptScroll claims the move, the fling is dropped with no repost and no
                // turn-end callbacks.
                if (TextDraw.interceptScroll(draw, moveDistance, false)) {
                    return;
                }
                TextDraw.this.scrollContent(moveDistance);
                lastY = currY;
                // Frames are paced at 50 ms by this repost. The loop keeps going until the
                // scroller reports no further movement.
                TextDraw.this.postDelayed(this, 50L);
            } else {
                // The fling has finished. Pages shift only when the offset has passed the top of
                // page index 2 in the fling's direction, and the shift happens before onTurnEnd
                // and onScrollFinished run.
                int dir = direction;
                if (dir == 1) {
                    if (TextDraw.accessScrollOffset(TextDraw.this) < -TextDraw.getPageTop(TextDraw.this, 2)) {
                        TextDraw.shiftPages(TextDraw.this);
                    }
                } else if (dir == -1 && TextDraw.accessScrollOffset(TextDraw.this) > -TextDraw.getPageTop(TextDraw.this, 2)) {
                    TextDraw.shiftPages(TextDraw.this);
                }
                // Page turning is disabled here, so a later run of this runnable returns at the
                // first check until turning is enabled again.
                TextDraw.setPageTurnEnabled(TextDraw.this, false);
                TextDraw.this.onTurnEnd();
                TextDraw.onScrollFinished(TextDraw.this);
            }
        }
    }

    /**
     * 翻页动画
     */
    private class PageFlipRunnable implements Runnable {
        private static final int STEP_COUNT = 5;
        private static final int DIRECTION_FORWARD = 1;
        private int distance;
        private int step;
        private int moved;
        int direction;
        int targetDelta = Integer.MAX_VALUE;

        /**
         * Applies one animation step. A positive value moves forward (scrollOffset decreases) and
         * a negative value moves back. Returns false only when the page list is null or empty,
         * after asking for the previous or next chapter if the step exceeds 4 px. Every other path
         * returns true.
         */
        private boolean moveBy(int moveDistanceY) {
            if (TextDraw.accessPageBitmaps(TextDraw.this) != null && TextDraw.accessPageBitmaps(TextDraw.this).size() != 0) {
                if (moveDistanceY > 0) {
                    // Forward movement is refused at the last page or when isLastPageReached
                    // holds, yet run still counts the step as moved.
                    if (TextDraw.accessIsLastPage(TextDraw.this)) {
                        return true;
                    }
                    // Steps of 4 px or less send no handler message.
                    if (moveDistanceY > 4 && TextDraw.accessHandler(TextDraw.this) != null) {
                        TextDraw.accessHandler(TextDraw.this).sendEmptyMessage(-5);
                    }
                    if (TextDraw.this.isLastPageReached()) {
                        if (moveDistanceY > 4) {
                            TextDraw.onScrollFinished(TextDraw.this);
                        }
                        return true;
                    }
                    TextDraw draw = TextDraw.this;
                    TextDraw.setScrollOffset(draw, TextDraw.accessScrollOffset(draw) - moveDistanceY);
                    TextDraw draw1 = TextDraw.this;
                    TextDraw.setScrollOffset(draw1, TextDraw.clampScrollOffset(draw1, TextDraw.accessScrollOffset(draw1)));
                    float offset = (int) TextDraw.accessScrollOffset(TextDraw.this);
                    TextDraw draw2 = TextDraw.this;
                    // Once the offset reaches the top of the second-to-last buffered page, the
                    // window shifts forward. Shifting is skipped while loading is in progress.
                    if (offset <= -TextDraw.getPageTop(draw2, TextDraw.accessPageBitmaps(draw2).size() - 2) && !TextDraw.accessIsLoading(TextDraw.this)) {
                        TextDraw.shiftPages(TextDraw.this);
                    }
                    // Landing on the last buffered page pins the offset to that page's top, stops
                    // turning and marks the end as reached.
                    if (TextDraw.this.getCurPageIndex() == TextDraw.accessPageBitmaps(TextDraw.this).size() - 1) {
                        TextDraw draw3 = TextDraw.this;
                        TextDraw.setScrollOffset(draw3, -TextDraw.getPageTop(draw3, TextDraw.accessPageBitmaps(draw3).size() - 1));
                        TextDraw draw4 = TextDraw.this;
                        TextDraw.setScrollOffset(draw4, TextDraw.clampScrollOffset(draw4, TextDraw.accessScrollOffset(draw4)));
                        TextDraw.setTurning(TextDraw.this, false);
                        TextDraw.setReachedEnd(TextDraw.this, true);
                        return true;
                    }
                    TextDraw.this.postInvalidate();
                    return true;
                }
                if (moveDistanceY < 0) {
                    // Moving back always clears the end-reached flag set by the forward branch.
                    TextDraw.setReachedEnd(TextDraw.this, false);
                    if (moveDistanceY < -4 && TextDraw.accessHandler(TextDraw.this) != null) {
                        TextDraw.accessHandler(TextDraw.this).sendEmptyMessage(-1);
                    }
                    // On the first page the offset cannot go above the first page's start offset.
                    // It is snapped there and turning stops.
                    if (TextDraw.accessScrollOffset(TextDraw.this)
                            >= -((TextPage) TextDraw.accessPageBitmaps(TextDraw.this).getFirst()).getStartOffset()
                            && TextDraw.accessIsFirstPage(TextDraw.this)) {
                        TextDraw draw = TextDraw.this;
                        TextDraw.setScrollOffset(draw, -((TextPage) TextDraw.accessPageBitmaps(draw).getFirst()).getStartOffset());
                        TextDraw draw1 = TextDraw.this;
                        TextDraw.setScrollOffset(draw1, TextDraw.clampScrollOffset(draw1, TextDraw.accessScrollOffset(draw1)));
                        TextDraw.setTurning(TextDraw.this, false);
                        return true;
                    }
                    TextDraw draw = TextDraw.this;
                    TextDraw.setScrollOffset(draw, TextDraw.accessScrollOffset(draw) - moveDistanceY);
                    TextDraw draw1 = TextDraw.this;
                    TextDraw.setScrollOffset(draw1, TextDraw.clampScrollOffset(draw1, TextDraw.accessScrollOffset(draw1)));
                    // Passing the top of page index 2 while moving back shifts the window, except
                    // on the first page, where only a redraw is posted.
                    if (TextDraw.accessScrollOffset(TextDraw.this) >= -TextDraw.getPageTop(TextDraw.this, 2) && !TextDraw.accessIsLoading(TextDraw.this)) {
                        if (TextDraw.accessIsFirstPage(TextDraw.this)) {
                            TextDraw.this.postInvalidate();
                            return true;
                        }
                        TextDraw.shiftPages(TextDraw.this);
                    } else if (TextDraw.accessScrollOffset(TextDraw.this) >= -TextDraw.getPageTop(TextDraw.this, 1)) {
                        if (TextDraw.accessIsFirstPage(TextDraw.this)) {
                            TextDraw.this.postInvalidate();
                        }
                        return true;
                    }
                    TextDraw.this.postInvalidate();
                }
                return true;
            }
            if (moveDistanceY < -4) {
                TextDraw.loadPrevChapter(TextDraw.this);
            }
            if (moveDistanceY > 4) {
                TextDraw.loadNextChapter(TextDraw.this);
            }
            return false;
        }

        /**
         * 计算翻页后的目标偏移
         */
        private int computeTarget(boolean forward) {
            // The target is one screen away. Forward example: offset -1000, screen height 1920,
            // and top and bottom paddings of 60 and 40 with the header and footer shown give -1000
            // - 1920 + 100 = -2820. Backward turns add the screen height and subtract the paddings
            // instead.
            if (TextDraw.accessPageBitmaps(TextDraw.this) != null) {
                float target;
                if (forward) {
                    target = TextDraw.accessScrollOffset(TextDraw.this) - TextDraw.accessScreenHeight(TextDraw.this);
                    if (TextDraw.accessSettings(TextDraw.this).isShowHeaderFooter()) {
                        target += (float) (TextDraw.accessTopPadding(TextDraw.this) + TextDraw.accessBottomPadding(TextDraw.this));
                    }
                } else {
                    target = TextDraw.accessScrollOffset(TextDraw.this) + TextDraw.accessScreenHeight(TextDraw.this);
                    if (TextDraw.accessSettings(TextDraw.this).isShowHeaderFooter()) {
                        target -= (float) (TextDraw.accessTopPadding(TextDraw.this) + TextDraw.accessBottomPadding(TextDraw.this));
                    }
                }
                // When a backward turn starts within one screen height of offset 0, the first page
                // returns the negated current offset. Any other page returns the raw target
                // without alignment.
                if (!forward && TextDraw.accessScreenHeight(TextDraw.this) >= -TextDraw.accessScrollOffset(TextDraw.this)) {
                    if (TextDraw.accessIsFirstPage(TextDraw.this)) {
                        return (int) -TextDraw.accessScrollOffset(TextDraw.this);
                    }
                    return (int) target;
                }
                TextDraw draw = TextDraw.this;
                int index = 0;
                PageInfo pageInfo = TextDraw.findPage(draw, target, false);
                // An index of 5 or more lies outside the five-page buffer, so the current position
                // is kept.
                if (pageInfo.pageIndex >= 5) {
                    return TextDraw.accessCurrentPosition(TextDraw.this);
                }
                TextPage page = (TextPage) TextDraw.accessPageBitmaps(TextDraw.this)
                        .get(pageInfo.pageIndex);
                if (page == null) {
                    return TextDraw.accessCurrentPosition(TextDraw.this);
                }
                // In preview mode the target is the negated sum of the heights of the pages before
                // the found page, minus 1, and a missing page ends the sum early. Example: heights
                // 1800 and 1700 before page 2 give -3501.
                if (TextDraw.accessIsPreviewMode(TextDraw.this) && page.getPreview() != null && page.getPreview().hasPreview()) {
                    int offset = 0;
                    for (; index < pageInfo.pageIndex; index++) {
                        TextPage previousPage = (TextPage) TextDraw.accessPageBitmaps(TextDraw.this)
                                .get(index);
                        if (previousPage == null) {
                            break;
                        }
                        offset = (int) (offset - previousPage.getPageHeight());
                    }
                    offset--;
                    return offset;
                }
                // Otherwise the target is moved by the difference between alignOffset's result and
                // offsetInPage, so the turn ends where alignOffset places the in-page offset.
                return (int) (target - (page.alignOffset(pageInfo.offsetInPage, TextDraw.accessSettings(TextDraw.this).getParagraphMode(),
                        TextDraw.accessTopPadding(TextDraw.this) + TextDraw.accessBottomPadding(TextDraw.this), TextDraw.accessTopPadding(TextDraw.this)) - pageInfo.offsetInPage * 1.0F));
            }
            LogUtil2.d("error ");
            return TextDraw.accessCurrentPosition(TextDraw.this);
        }

        private void start(int directionPara) {
            // A 5 px probe to interceptScroll decides whether the turn may start at all. If the
            // probe is intercepted, no state changes.
            if (directionPara == -1 && TextDraw.interceptScroll(TextDraw.this, -5.0F, true)) {
                return;
            }
            if (directionPara == 1 && TextDraw.interceptScroll(TextDraw.this, 5.0F, true)) {
                return;
            }
            direction = directionPara;
            // Turn mode 0 animates scrolling toward a target. targetDelta is the target minus the
            // current offset, so it is negative for a forward turn.
            if (TextDraw.accessSettings(TextDraw.this).getTurnMode() == 0) {
                TextDraw.setHasTargetOffset(TextDraw.this, true);
                if (direction == 1) {
                    TextDraw.setTargetOffset(TextDraw.this, computeTarget(true));
                    targetDelta = TextDraw.accessTargetOffset(TextDraw.this) - (int) TextDraw.accessScrollOffset(TextDraw.this);
                } else {
                    TextDraw.setTargetOffset(TextDraw.this, computeTarget(false));
                    targetDelta = TextDraw.accessTargetOffset(TextDraw.this) - (int) TextDraw.accessScrollOffset(TextDraw.this);
                }
            }
            TextDraw.setTurning(TextDraw.this, true);
            TextDraw.this.removeCallbacks(this);
            int turnMode = TextDraw.accessSettings(TextDraw.this).getTurnMode();
            if (turnMode != 0) {
                if (turnMode == 1) {
                    TextDraw.setTurnDirection(TextDraw.this, direction);
                    // The shared lock guards the page switch. With smooth turning, a controller
                    // present and no lock, the controller's direction (1 previous, 2 next)
                    // decides. The method then returns at once, leaving the request flags and the
                    // turning flag as they are.
                    synchronized (TextDraw.accessLock(TextDraw.this)) {
                        if (TextDraw.accessPageTurnController(TextDraw.this) != null && TextDraw.accessSettings(TextDraw.this) != null
                                && TextDraw.accessSettings(TextDraw.this).isSmoothTurn() && !TextDraw.accessIsLocked(TextDraw.this)) {
                            int controllerDirection = TextDraw.accessPageTurnController(TextDraw.this).getDirection();
                            if (controllerDirection == 1) {
                                TextDraw.this.showPrevPage();
                            } else if (controllerDirection == 2) {
                                TextDraw.this.showNextPage();
                            }
                            return;
                        }
                        // Without the controller, -1 shows the previous page, 1 shows the next
                        // page, and any other value shows neither.
                        int turnDirection = TextDraw.accessTurnDirection(TextDraw.this);
                        if (turnDirection != -1) {
                            if (turnDirection == 1) {
                                TextDraw.this.showNextPage();
                            }
                        } else {
                            TextDraw.this.showPrevPage();
                        }
                    }
                    TextDraw.setPrevPageRequested(TextDraw.this, false);
                    TextDraw.setNextPageRequested(TextDraw.this, false);
                    TextDraw.setMovePending(TextDraw.this, false);
                    TextDraw.setTurning(TextDraw.this, false);
                    TextDraw.this.updatePageState();
                    TextDraw.this.postInvalidate();
                }
            } else {
                // distance is positive for a forward turn. With smooth turning the distance is
                // split into five steps, e.g. 1800 gives steps of 360, and anything under 5 px
                // becomes one step of the whole distance. Otherwise the step is distance minus
                // direction, e.g. 1800 - 1 = 1799, which leaves 1 px for the next frame.
                distance = -targetDelta;
                if (TextDraw.accessSettings(TextDraw.this).isSmoothTurn()) {
                    int total = distance;
                    if ((step = total / 5) == 0) {
                        step = total;
                    }
                } else {
                    step = distance - direction;
                }
                moved = 0;
                TextDraw.this.post(this);
            }
        }

        @Override
        public void run() {
            // The last step is trimmed so moved never passes distance. For example, distance 1802
            // with steps of 360 ends with a step of 2.
            if (Math.abs(moved) < Math.abs(distance)) {
                if (Math.abs(moved + step) > Math.abs(distance)) {
                    step = distance - moved;
                }
                moveBy(step);
                int movedBefore = moved;
                int currentStep = step;
                moved = movedBefore + currentStep;
                // A zero step stops reposting.
                if (currentStep != 0) {
                    TextDraw.this.post(this);
                }
            } else {
                // After stepping, the offset is snapped to the exact target, which absorbs any
                // step that moveBy refused at an edge. A page index beyond the list size, or any
                // exception while finding it, ends the turn without snapping.
                if (TextDraw.accessHasTargetOffset(TextDraw.this)) {
                    try {
                        TextDraw draw = TextDraw.this;
                        if (TextDraw.findPage(draw, TextDraw.accessScrollOffset(draw), false).pageIndex > TextDraw.accessPageBitmaps(TextDraw.this).size()) {
                            TextDraw.this.onTurnEnd();
                            return;
                        }
                    } catch (Exception e) {
                        TextDraw.this.onTurnEnd();
                        return;
                    }
                    TextDraw draw = TextDraw.this;
                    TextDraw.setScrollOffset(draw, TextDraw.accessTargetOffset(draw));
                    TextDraw.setTurning(TextDraw.this, false);
                }
                if (TextDraw.accessPageBitmaps(TextDraw.this) == null) {
                    TextDraw.this.onTurnEnd();
                    return;
                }
                // The same shift rule as the fling end applies here, followed by onTurnEnd and
                // then onScrollFinished.
                int turnDirection = direction;
                if (turnDirection == 1) {
                    if (TextDraw.accessScrollOffset(TextDraw.this) < -TextDraw.getPageTop(TextDraw.this, 2)) {
                        TextDraw.shiftPages(TextDraw.this);
                    }
                } else if (turnDirection == -1 && TextDraw.accessScrollOffset(TextDraw.this) > -TextDraw.getPageTop(TextDraw.this, 2)) {
                    TextDraw.shiftPages(TextDraw.this);
                }
                TextDraw.this.onTurnEnd();
                TextDraw.onScrollFinished(TextDraw.this);
            }
        }
    }

    public static class PageInfo {
        public int pageIndex = 0;//绘制的页面
        public float offsetInPage = 0.0F; // 当前页内已经滚动的像素
    }

    public class ParaBitmapInfo {
        public boolean hasBitmap;
        public float paraHeight;
        public String bitmapPath;

        public ParaBitmapInfo(boolean hasBitmap, float paraHeight, String bitmapPath) {
            this.hasBitmap = hasBitmap;
            this.paraHeight = paraHeight;
            this.bitmapPath = bitmapPath;
        }
    }

    public interface PageBitmap {
        void onScreenSize(int screenWidth, int screenHeight);
    }
}
