package com.tormelin.bookread.text.textpanel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import androidx.annotation.Nullable;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.PageTurnController;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadStateHistory;
import com.tormelin.bookread.text.warehouse.BitmapPool;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.common.data.ObjectPool;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import android.os.Message;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.frame.ThreadHelper;
import java.lang.ref.WeakReference;
import android.app.Activity;
import android.graphics.Point;
import androidx.core.math.MathUtils;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.text.readfile.Ad9085Paragraph;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.frame.DeviceUtils;
import java.util.LinkedList;
import java.util.List;
import android.os.Looper;
import android.view.WindowManager;
import com.tormelin.bookread.text.warehouse.PageHelper;
import java.io.IOException;
import android.text.TextUtils;
import androidx.annotation.MainThread;
import com.tormelin.ActivityResolver;
import com.tormelin.bookread.lib.bookplayer.PlayData;
import com.tormelin.bookread.text.TextViewerActivity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.ReaderViewHelper;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.bookread.text.PagebitmapAttachView;
import util.StatusBarUtils;

/**
 * Implements GestureDetector.OnGestureListener, so gestureDetector, which handleTouchEvent feeds
 * last, calls back onDown, onScroll, onFling, onSingleTapUp and onLongPress. PageBitmapHolder and
 * PageInvalidate let outside code hand pages in through switchPage, showPage and
 * onPageBitmapReady, read the cache, and ask for redraws.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    private static final int MODE_NONE = 0;

    public static final int TURN_NEXT = 0x0001;

    public static final int MODE_FLIP = 0x0002;
    public static final int MODE_FLIP2 = 0x0003;

    private static final int MODE_COVER = 0x0004;
    private static final int AUTO_TURN_DELAY = 5 * 1000;
    private static final boolean DEBUG = false;

    /**
     * Slot count of pageCache. Slot 2 is the middle one: page mode shows it alone, switchPage
     * fills it first when a page has no neighbour, and slots 1 and 3 beside it are the ones bound
     * to pools 0 and 2.
     */
    public static final int PAGE_CACHE_SIZE = 5;

    private static final int MODE_SINGLE = 1;
    private static final int NO_INDEX = -1;
    /**
     * Shared by all instances. It starts from DrawHelper.getBarHeight() and initialize replaces it
     * with DisplayInfo's value. updateLayoutSize subtracts it from the text height, and
     * updateBatteryBarRect and drawPageBitmaps also use it.
     */
    public static int defaultTheme = DrawHelper.getBarHeight();
    /**
     * Values held by chapterSwitchState. computeScroll moves MODE_ALT and MODE_FLIP_ALT on to
     * MODE_SCROLL_ALT once the turn has gone a third of its way, and resetTurnState puts
     * MODE_NORMAL back.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_SCROLL_ALT = 3;
    /**
     * Shared by all instances. updateCurrentPages takes it only when isLocked() reports it free,
     * so while any thread holds it, that call leaves currentPage and nextPage as they are.
     */
    public static ReentrantLock drawLock = new ReentrantLock();
    /**
     * Eight pixels through BitmapUtil.toPx, set in the static block. A move further than this from
     * the long-press down point cancels the long press, and curl drags outside selection mode
     * redraw only after the finger has moved this far.
     */
    public static final int DEFAULT_MARGIN;
    public static int defaultFlag = 1;

    private PageMeasurer animator;
    /**
     * Drives both the page-mode turn animation (started in startPageTurnAnimation and
     * startTurnAnimation, read back in computeScroll) and the fling in DrawRunnable, so starting
     * one replaces the other's motion.
     */
    private Scroller scroller;
    private NoteDrawer pageLayout;
    /**
     * Scroller for rolling playback. initialize makes it the same object as rollingScroller, so
     * forceFinished through either name stops the same roll.
     */
    private Scroller drawPageBitmap;
    private long lastTouchTime;
    private int lastScrollY;
    private ObjectPool<PagebitmapAttachView> attachViewPool;
    private float lastMotionY;
    private PageTurnController pageTurner;
    private int pendingScroll;
    /**
     * The pools a page-mode turn draws from and to. updateCurrentPages sets them from pageBitmaps,
     * resetPageCache and handleViewSize clear them, and drawPage draws the plain page while
     * currentPage is null.
     */
    private BitmapPool currentPage;
    private ReadSettings settings;
    private BitmapPool nextPage;
    private PageSwitchListener pageCallback;
    private boolean canTurn;
    private DrawExecutor chapterLoader;
    private Paint auxPaint;
    private boolean layoutChanged;
    private int textSize;
    private boolean menuShowing;
    private int lineSpacing;
    private boolean sizeChanged;
    private WaterMarkPaintHelper drawState;
    private int contentOffset;
    private Rect batteryBarRect;
    private boolean touchMoved;
    private Rect paddingTopBarRect;
    /**
     * Result of the last calcTurnDirection call in the non-animated tap path. It is fed back as
     * turnWay, so the next tap is judged against the previous direction; drawCurrentPage also
     * hands it to the controller.
     */
    private int lastTurnResult;
    private PageBitmapHolder.PageBitmapCallBack pageBitmapCallBack;
    private String bookName;
    private Runnable pageSwitchRunnable;
    private PageBitmap pageListener;
    private DisplayInfo.DisplayInfoListener chapterListener;
    private GestureDetector gestureDetector;
    /**
     * Monitor for hasPageForTurn's reads of slots 1 and 3 and for PageFlipRunnable's slot shifts,
     * so a turn does not test the slots while the other code holds them mid-shift.
     */
    private final byte[] lock = new byte[0];
    private Paint paint = new Paint(1);
    private float lastScrollOffset = 0.0F;
    /**
     * Vertical place of the cached pages in read mode 0: the top of the first page is drawn at
     * scrollOffset, so it is 0 at the strip's start and grows more negative as the reader moves
     * down. Moving the page row (moveToNextPage, switchPage) changes it by the moved page's
     * height, so the picture stays still.
     */
    private float scrollOffset = 0.0F;
    /**
     * Range clampScrollOffset applies: index 0 is the lower bound, written by every
     * drawPageBitmaps pass as minus the strip height, and index 1 is the upper bound, which stays
     * 0. Before the first pass both are 0, so any clamped offset comes out as 0.
     */
    private float[] touchPoint = new float[2];

    /**
     * Holds the view width: applyViewSize writes w here, and isInContentArea and getViewWidth read
     * it as a width. It is -1 until the first posted size change has run.
     */
    private int activePointerId = -1;

    /**
     * Height of the text area, set by updateLayoutSize as the available height minus defaultTheme,
     * the top padding and the bottom panel offset. Touch y values for notes and long presses are
     * clamped to paddingTop through paddingTop plus this.
     */
    private int viewHeight = -1;

    private boolean firstLayout = true;
    private Handler cacheHandler = null;
    private Handler handler = null;
    private Handler adjustScrollHandler = null;
    private int activePageIndex = -1;
    /**
     * The five page slots. In read mode 0 the non-null pages stack top to bottom and scrollOffset
     * places them; in mode 1 slot 2 is the page on screen and slots 1 and 3 are its neighbours.
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);

    private boolean loading = false;
    private volatile boolean drawing = false;
    private String bookCode = null;
    /**
     * Runs a fling as repeated moveByDistance steps; onFling starts it with minus the y velocity.
     */
    private DrawRunnable pageLoader = new DrawRunnable();
    /**
     * Moves one page back or forward: startPageTurn starts it with -1, and requestNextPage,
     * isTextTooShort2 and requestPageTurn2 with 1.
     */
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean interceptTouch = false;
    private volatile boolean refreshing = false;
    private boolean actionEnabled = true;
    private boolean waiting = false;
    private boolean longPressed = false;
    /**
     * Also serves as the offset a PageFlipRunnable turn ends at: setTargetOffset writes it and
     * accessTargetOffset reads it. moveToNextPage and switchPage shift it together with
     * scrollOffset, and releaseCache sets it back to 0.
     */
    private int orientation = 0;
    private boolean paging = false;
    private Context context = null;
    private int mode = 0;
    private boolean autoScrolling = false;
    private boolean scrollLocked = false;
    private boolean flinging = false;
    private boolean isSelecting = false;
    private boolean pageEnabled = true;
    private boolean noteEditing = false;
    private boolean pendingRefresh = false;
    private boolean needRelayout = false;
    private boolean touchDown = false;
    private boolean busy = false;
    private BookNoteBean bookNote = null;
    private ReadStateHistory layoutMetrics = new ReadStateHistory();
    private boolean chapterEnd = false;
    private PointF downPoint = new PointF();
    private PointF touchDownPoint = new PointF();
    private int touchState = 0;
    private boolean hasNextChapter = false;
    private boolean rollingShowing = false;
    private boolean moveStarted = false;
    private boolean settingPanelShowing = false;
    private int startPageIndex = -1;
    private int endPageIndex = -1;
    private float flingVelocity = 0.0F;
    private boolean turnForward = false;
    private boolean turnBackward = false;
    private boolean drawEnabled = true;
    private int overscrollCount = 0;
    private long lastClickTime = 0L;
    private int scrollState = TextDraw.MODE_NORMAL;
    private ArrayList<TextPage> attachedPages = null;
    private int availableWidth = -1;
    private int availableHeight = -1;
    private boolean attached = false;
    private boolean preloading = false;
    private boolean pageChanged = false;
    private Handler animHandler = null;
    private final int pageCount = PAGE_CACHE_SIZE;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    private float moveDistance;
    private boolean animating;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap cacheBitmap;
    private volatile boolean destroyed;
    private int retryCount;
    private long lastDrawTime;
    private Runnable refreshRunnable;
    private long lastAnimTime;
    public boolean needRefresh;
    private boolean pendingTurn;
    private Runnable delayedRunnable;
    private NoteDrawer.NoteListener noteListener;
    /**
     * Three draw buffers around the page on screen: index 1 draws the current page, 0 the one
     * before and 2 the one after, matching shiftPageBitmaps and updateCurrentPages. The
     * constructor makes pageTurtor and pageBitmapPools the same array, and initialize fills it.
     */
    BitmapPool[] pageBitmaps;

    /**
     * Delegates to the three-argument constructor, which sets the defaults and runs initialize.
     */
    public TextDraw(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    static int getViewHeight(TextDraw textDraw){
        return textDraw.viewHeight;
    }

    /**
     * Draws the rolling view of read mode 1. The canvas is moved down to the page rect's top and
     * PageTurnController.drawPages paints currentPage and nextPage with cacheBitmap, the
     * text_roll_line drawable decoded in initialize; with no currentPage, pool 1 is drawn as a
     * still page.
     */
    private void drawCurrentPage(Canvas canvas) {
        Rect pageRect = PageTurnHelper.getPageRect();
        try {
            this.pageTurner.setPaint(this.paint);
            canvas.translate(0, pageRect.top);
            // nextPage is picked again on each frame: pool 0 while currentPage is not busy,
            // otherwise pool 2 while the previous nextPage is not busy, and left as it is when
            // both are busy.
            if (this.currentPage != null && !this.currentPage.isBusy()) {
                this.nextPage = this.pageBitmaps[0];
            } else if (this.nextPage != null && !this.nextPage.isBusy()) {
                this.nextPage = this.pageBitmaps[2];
            }
            if (this.currentPage != null) {
                this.pageTurner.drawPages(this.cacheBitmap, canvas, this.currentPage, this.nextPage, this.lastTurnResult);
            } else {
                drawPrevPage(canvas, pageRect);
            }
        } catch (UnsupportedOperationException e) {
            try {
                // A failed draw stops the roll scroller, so computeScroll feeds no further
                // offsets, and the still page is drawn for this frame instead.
                this.drawPageBitmap.forceFinished(true);
                drawPrevPage(canvas, pageRect);
                LogUtil.logError(e);
                return;
            } catch (NullPointerException e2) {
                LogUtils.logError(e2);
                return;
            }
        } catch (Throwable th) {
            try {
                this.drawPageBitmap.forceFinished(true);
                drawPrevPage(canvas, pageRect);
                LogUtil.logError(th);
            } catch (NullPointerException e2) {
                LogUtils.logError(e2);
            }
        }
    }

    /**
     * Keeps the cached page row in step with the view after scrolling; requestPageTurn calls it
     * before posting pageSwitchRunnable.
     */
    @Override
    public void updatePages() {
        if (pageCache == null)
            return;
        // In read mode 1 only slot 2 is kept: every other page is released and the pools of slots
        // 1 and 3 are unbound, so a later turn finds no neighbours until new pages are switched
        // in.
        if (ReadSettings.getInstance().getReadMode() == 1) {
            for (int i = 0; i < 5; i++) {
                TextPage pb = pageCache.getSlot(i);
                if (i != 2) {
                    if (pb != null) {
                        pageCache.setSlot(null, i);
                        releasePage(pb);
                    }

                    // Slots 1 and 3 map to pools 0 and 2 through index = i - 1; slots 0 and 4 have
                    // no pool, and slot 2's pool 1 stays bound.
                    int index = i - 1;
                    if (index >= 0
                            && index < 3) {
                        pageBitmaps[index].bind(null);
                    }
                }
            }
            return;
        } else {
            // Otherwise the row moves on by a page (its first page goes and its height is added to
            // scrollOffset) while the page in slot 2 starts above the view top and a page follows
            // it, or else back by a page (its last page goes) while the page in slot 3 starts at or
            // below the view bottom and a page comes before slot 2. So the pages on the view stay in
            // slots 1 to 3, whose pages the three pools draw, and slot 2 keeps the page the preparer
            // lays the others out around. Empty slots take no space.
            if (scrollOffset + sumPageHeights(2) < 0) {
                // Example with pages 1000 high in slots 0 to 3 and scrollOffset -2100: -2100 +
                // 2000 is below 0, so one page moves out and scrollOffset becomes -1100; the first
                // two slots again sum to 2000, and -1100 + 2000 >= 0 ends the loop.
                while (pageCache.getAt(3) != null && scrollOffset + sumPageHeights(2) < 0) {
                    moveToNextPage();
                    shiftPageBitmaps(true, pageCache.getAt(3));
                }
            } else {
                // Each pass drops the last page and gives pool 0 the page now in slot 1; the loop
                // ends once slot 1 is empty or slot 3 starts above the view's bottom edge.
                while (pageCache.getAt(1) != null && scrollOffset + sumPageHeights(3) >= this.getHeight()) {
                    preparePrevPage();
                    shiftPageBitmaps(false, pageCache.getAt(1));
                }
            }
        }
    }

    /**
     * Returns activePointerId, which applyViewSize sets to the view width.
     */
    static int getViewWidth(TextDraw textDraw){
        return textDraw.activePointerId;
    }

    /*
    绘制背景页
     */
    private void drawPageBitmaps(Canvas canvas) {
        TextPage pageBitmap;
        float top = 0.0f;
        // Pages count as in screen while their top lies between 0 and twice (viewHeight +
        // defaultTheme), a band that reaches below the view itself.
        int screenHeight = this.viewHeight + defaultTheme;
        screenHeight *= 2;
        startPageIndex = -1;
        endPageIndex = -1;
        // Walks the slots in order, giving each page its top and its in-screen flag;
        // startPageIndex and endPageIndex get the first two pages whose bottom lies below the view
        // top.
        for (int i = 0; i < PAGE_CACHE_SIZE; ++i) {
            pageBitmap = this.pageCache.get(i);
            // 遇到空页时，只更新其后各页的可见状态
            if (pageBitmap == null) {
                for (int j = i + 1; j < PAGE_CACHE_SIZE; ++j) {
                    if (this.pageCache.get(j) != null) {
                        float drawHeight = this.pageCache.get(j).getDrawHeight();
                        this.pageCache.get(j).setMinYOffset(scrollOffset + top);
                        if(scrollOffset + top >= 0 && scrollOffset + top <= screenHeight) {
                            this.pageCache.get(j).setInScreen(true);
                        }else {
                            this.pageCache.get(j).setInScreen(false);
                        }
                        top += drawHeight;
                    }
                }

                // Pages after the first null slot get only their visibility and top updated, never
                // startPageIndex or endPageIndex.
                break;
            } else {
                float drawHeight = pageBitmap.getDrawHeight();
                pageBitmap.setMinYOffset(scrollOffset + top);
                // True when the page's bottom, scrollOffset + top + drawHeight, is below the view
                // top. Example with 1000-high pages and scrollOffset -1500: page 0 spans -1500 to
                // -500 and is skipped, page 1 (-500 to 500) becomes startPageIndex and page 2
                // endPageIndex.
                if (scrollOffset > -(drawHeight + top)) {
                    if(scrollOffset + top >= 0 && scrollOffset + top <= screenHeight) {
                        pageBitmap.setInScreen(true);
                    }else {
                        pageBitmap.setInScreen(false);
                    }
                    if (scrollOffset + top < 0.01) {
                        pageBitmap.getDrawHeight();
                    } else {
                        pageBitmap.getDrawHeight();
                    }
                    if (startPageIndex == -1) {
                        startPageIndex = i;
                    } else if (endPageIndex == -1) {
                        endPageIndex = i;
                    }
                } else {
                    if(scrollOffset + top >= 0 && scrollOffset + top <= screenHeight) {
                        pageBitmap.setInScreen(true);
                    }else {
                        pageBitmap.setInScreen(false);
                    }
                }
                top += drawHeight;
            }
        }
        // Each page was given its top on the view: scrollOffset plus the heights of the pages above
        // it (empty slots take no space). scrollOffset goes from 0, the strip's top at the view
        // top, to minus the strip's height: the {min, max} range clampScrollOffset keeps it in.
        touchPoint[0] = -top;

        // Every pool with a bound page draws at that page's minimum Y offset, whether or not the
        // page was marked in screen, with the view's text paint as the page modes draw.
        for (BitmapPool item : pageBitmaps) {
            pageBitmap = item.getPage();
            if (pageBitmap != null) {
                float offset = pageBitmap.getMinYOffset();
                item.drawTo(canvas, 0, offset, paint);
            }
        }
    }

    /*
    背景页面切换
     */
    private void preloadPages(boolean maintainBoundaries) {

        int cacheSize = pageCache.size();
        if (cacheSize > 3 || maintainBoundaries) {
            if (!maintainBoundaries) {
                return;
            }

            TextPage pageBitmap = pageBitmaps[0].getPage();
            if (pageBitmap != null) {

                int currentIndex = indexOfPage(pageBitmap);
                if (currentIndex == -1) {
                    return;
                } else {
                    float offsetTop = pageBitmap.getMinYOffset();
                    float bottom = offsetTop + pageBitmap.getDrawHeight();
                    if (bottom > viewHeight / 3) {
                        pageBitmap = currentIndex - 1 >= 0 ? pageCache.get(currentIndex - 1) : null;
                        if (pageBitmap != null) {
                            shiftPageBitmaps(false, pageBitmap);
                        }
                    } else {
                        if (bottom < (-2 * viewHeight / 3)) {
                            pageBitmap = currentIndex + 3 < cacheSize ? pageCache.get(currentIndex + 3) : null;
                            if (pageBitmap != null) {
                                shiftPageBitmaps(true, pageBitmap);
                            }
                        }

                    }

                }

            }


        } else {
            if (cacheSize == 1) {
                //如果有1页 绑到下面
                pageBitmaps[1].bindPage(pageCache.get(0));
            } else if (cacheSize == 2) {
                pageBitmaps[2].bindPage(pageCache.get(1));
            } else {
                pageBitmaps[0].bindPage(pageCache.get(0));
            }
        }
        return;
    }

    static int getOrientation(TextDraw textDraw){
        return textDraw.orientation;
    }

    static Scroller getScroller(TextDraw textDraw){
        return textDraw.scroller;
    }

    /**
     * Sets the top bar rect to the full display width and PanelMetrics.height; onDraw fills it
     * with the page background in read mode 0 when BarStyle.style is not 0.
     */
    private void initScreenRect() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paddingTopBarRect = new Rect(0, 0, dm.widthPixels, PanelMetrics.height);
    }

    /**
     * Offers a touch to the page under it so its paragraphs can consume it; returns true when the
     * page did.
     */
    private boolean dispatchTouchAction(float x, float y, int action) {
        TextPage firstPage;
        if (pageCache == null) {
            return false;
        }
        // Page paragraphs work in page coordinates, so the page rect's left inset is taken off x.
        x -= PageTurnHelper.getPageRect().left;
        if (settings.getLayoutMode() == 1) {
            firstPage = pageCache.getOrNull(2);
            if (firstPage != null) {
                return firstPage.dispatchTouch(x, y, action);
            }
            return false;
        }
        float f;
        // Maps the view y to the strip offset locatePage expects. Example: scrollOffset -1500, y
        // 300 and top padding 60 give -1740; with 1000-high pages that lands on page 1 at 740 px
        // from its top, the y handed on to that page.
        if (scrollOffset <= 0.0f) {
            f = (scrollOffset - y) + getPaddingTop();
        } else {
            f = (scrollOffset + y) - getPaddingTop();
        }
        PageInfo pageInfo = getPageInfo(f, false);
        firstPage = pageCache.get(pageInfo.pageIndex);
        if (pageInfo.pageIndex > pageCache.size() || firstPage == null) {
            return false;
        }

        // 没有段落的页改用前一页处理
        if (firstPage.getParagraphs().size() == 0 && pageInfo.pageIndex != 0) {
            firstPage = pageCache.get(pageInfo.pageIndex - 1);
        }
        if (firstPage != null) {
            return firstPage.dispatchTouch(x, pageInfo.pageOffset, action);
        }
        return false;
    }

    /**
     * Defers layoutPageViews to the view's message queue through resetE3State, so the overlay
     * margins are set after switchPage has finished changing the slots.
     */
    private void postLayoutUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                resetE3State(TextDraw.this);
            }
        });
    }

    static ReadSettings getSetting(TextDraw textDraw){
        return textDraw.settings;
    }
    /**
     * Gives the page a pooled overlay view and adds it to this view's parent. The overlay is sized
     * like the page (usable height in layout mode 1, draw height otherwise) and parked at -5000,
     * -5000 until layoutPageViews moves it over its page. The parent must be a ViewGroup that
     * accepts FrameLayout.LayoutParams; any failure here is only printed.
     */
    private void attachPageView(TextPage page) {
        if (page.attachView == null) {
            page.attachView = attachViewPool.create();
        }
        page.attachView.reset();
        page.attachView.bind(page);
        page.attachView.setVisibility(View.VISIBLE);
        try {
            // A view can have only one parent, so the overlay is taken out of its old parent
            // before being added here.
            ViewGroup vp = (ViewGroup) page.attachView.getParent();
            if (vp != null) {
                vp.removeView(page.attachView);
            }

            vp = (ViewGroup) getParent();
            boolean scrollMode = ReadSettings.getInstance().getLayoutMode() == 1;
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(page.getBitmapWidth(), scrollMode ? page.getUsableHeight() : (int)page.getDrawHeight());
            flp.topMargin = -5000;
            flp.leftMargin = -5000;
            vp.addView(page.attachView, flp);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * True only when no menu, setting panel, jump, note editing or selection is under way and
     * pageLayout is not active; isChapterReady reports pageLayout.isActive(), so an active note
     * drawer also blocks turns.
     */
    private boolean canTurnPage() {
        return !menuShowing && !settingPanelShowing && !busy && !isChapterReady() && !noteEditing && !isSelecting;
    }

    /**
     * Moves the page row right away, but posts pageSwitchRunnable (overlay layout plus listener)
     * at most once per 300 ms; calls closer together still shift slots without another notice.
     */
    private void requestPageTurn() {
        updatePages();
        if (System.currentTimeMillis() - lastAnimTime > 300) {
            post(pageSwitchRunnable);
            lastAnimTime = System.currentTimeMillis();
        }
    }

    /**
     * Places each overlay where its page is drawn. Layout mode 0 stacks them from scrollOffset by
     * draw height, as drawPageBitmaps places pages; layout mode 1 sets them all at the top and
     * moves slot i by (i - 2) view widths, so only slot 2 is on screen. Example: width 1080 puts
     * slot 1 at -1080 and slot 3 at 1080, plus the page rect's left inset.
     */
    private void layoutPageViews() {
        int i;
        if (ReadSettings.getInstance().getLayoutMode() == 0) {
            float top = scrollOffset;
            for (i = 0; i < 5; i++) {
                TextPage pb = pageCache.get(i);
                if (pb != null) {
                    ViewGroup.LayoutParams lp = pb.attachView == null ? null : pb.attachView.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        mlp.topMargin = (int) top;
                        mlp.leftMargin = PageTurnHelper.getPageRect().left;
                        pb.attachView.setLayoutParams(mlp);
                    }
                    top += pb.getDrawHeight();
                }
            }
            return;
        }
        for (i = 0; i < 5; i++) {
            TextPage pb = pageCache.getOrNull(i);
            if (pb != null && pb.attachView != null) {
                ViewGroup.LayoutParams lp = pb.attachView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.topMargin = 0;
                    mlp.leftMargin = (getWidth() * (i - 2)) + PageTurnHelper.getPageRect().left;
                    pb.attachView.setLayoutParams(mlp);
                }
            }
        }
    }

    static PageBitmap getPageListener(TextDraw textDraw){
        return textDraw.pageListener;
    }

    /**
     * Builds the rect behind the status line at the bottom. getBatteryBarHeight returns 0, so with
     * availableHeight 2000, defaultTheme 80 and bottom padding 40 the rect runs from 1880 to 2000.
     * Nothing is built until both sizes are known.
     */
    private void updateBatteryBarRect() {
        int batteryBarHeight = getBatteryBarHeight();
        if (availableWidth > 0 && availableHeight > 0) {
            batteryBarRect = new Rect(0, (availableHeight - defaultTheme) - PanelMetrics.bottomPadding - batteryBarHeight, availableWidth, availableHeight - batteryBarHeight);
        }
    }

    private void updatePageVisibility(TextPage page) {
        boolean visible = false;
        if (!rollingShowing) {
            // While rolling shows, the page is always hidden. Otherwise layout mode 1 shows it only
            // while neither paging nor canTurn is set, and mode 0 only while isPageReady() is
            // false.
            if ((ReadSettings.getInstance().getLayoutMode() == 1 && !paging && !canTurn)
                    || (ReadSettings.getInstance().getLayoutMode() == 0 && isIdle())) {
                visible = true;
            }
        }
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; an invisible overlay keeps its place in
        // layout, unlike the GONE used by setAllAttachViewVisibility.
        page.attachView.setVisibility(visible ? 0 : 4);
    }




    static int  getMode(TextDraw textDraw){
        return textDraw.mode;
    }

    static int getFlag(TextDraw textDraw){
        return textDraw.textSize;
    }

    static Handler getUiHandler(TextDraw textDraw){
        return textDraw.handler;
    }

    /**
     * Middle of the page for a tap: x between a quarter and three quarters of the width in
     * activePointerId and y above four fifths of viewHeight; in scroll mode y must also be below a
     * third. Example: width 1080 and viewHeight 1800 accept 270 < x < 810 with y < 1440, or 600 <
     * y < 1440 in scroll mode.
     */
    private boolean isInContentArea(MotionEvent event) {
        return event.getX() > ((float) (activePointerId / 4)) && event.getX() < ((float) ((activePointerId * 3) / 4)) && event.getY() < ((float) ((viewHeight * 4) / 5)) && (!settings.isScrollMode() || (event.getY() > ((float) (viewHeight / 3)) && event.getY() < ((float) ((viewHeight * 4) / 5))));
    }

    /**
     * Result of locatePage: the slot the offset falls in and the distance from that page's top.
     */
    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0.0f;
    }


    /**
     * Told of the new size after applyViewSize has run, from the runnable onSizeChanged posts.
     */
    public interface PageBitmap {
        /**
         * 通知UI大小变化需求
         */
        public void onSizeChanged2(int w, int h);
    }
    private long downTime;
    private int touchSlop;
	private boolean isPreloading = false;

    private int lastMenuState;

    private boolean turnPageAllowed = true;

    /**
     * Set when moveByDistance pins the strip at the last page; later downward steps past that
     * point are dropped until an upward step clears it.
     */
    private boolean edgeReached = false;

    /**
     * Pending menu toggle; toggleMenu sets and clears it, and taps, turns and flings call
     * toggleMenu instead of acting while it is set.
     */
    private boolean getPendingFlag = false;

    private boolean hasPendingFlip = false;
    private boolean moved = false;

    private boolean popWndShowing = false;

    private boolean dragging = false;

    private boolean locked = false;

    private boolean brightShow = false;

    private boolean rollingPanelVisible = false;

    private boolean playBookMode = false;

    private boolean emptyView = false;
    /**
     * 是否启用跳到下一章功能
     */
    private boolean chapterJumpEnabled = true;
    /**
     * MODE_NORMAL unless a chapter-switch turn is running; handleTouchEvent swallows every event
     * while it holds another value.
     */
    private int chapterSwitchState = TextDraw.MODE_NORMAL;

    private final int cacheSize = PAGE_CACHE_SIZE;

    private float rollingCurrentY;

    private float downX;
    private float downY;
    private float lastFlingVelocity;

    private boolean isMoved;

    private long lastActionTime;

    /**
     * True from each down until the first onScroll of the gesture, and while a DrawRunnable fling
     * runs; the fling stops on its next step once this is false.
     */
    private boolean isPageTurnEnabled;

    private NoteDrawer.Callback noteCallback;

    /**
     * Main touch path. Empty view, chapter switch, measurer scroll, menus, panels, playback,
     * jumps, note popups, the note drawer and paragraphs get the event first, then the turn
     * handling for the current turn mode, and finally gestureDetector for whatever none of them
     * returned on.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        // An empty view or a chapter switch in progress swallows every event, so no turn can start
        // on top of it.
        if (emptyView) {
            return true;
        }
        if (chapterSwitchState != MODE_NORMAL) {
            return true;
        }

        // Masking the low byte drops the pointer index, so other fingers' downs and ups never
        // match ACTION_DOWN or ACTION_UP here.
        int n = event.getAction() & 0xff;

        if (n == MotionEvent.ACTION_DOWN) {
            this.touchDownPoint.x = event.getX();
            this.touchDownPoint.y = event.getY();
        }

        // A release first settles any scroll left in the PageMeasurer: the delta is applied to
        // scrollOffset and cleared, then the measurer's message code is sent unless it is -1001,
        // the state scrollByDistance sets while it holds the distance itself.
        if (n == MotionEvent.ACTION_UP) {
            PageMeasurer pageAnimator = animator;
            if (pageAnimator != null && pageAnimator.getScrollDelta() != 0) {
                // On a scrollable page with nothing cached below (hasNextPage), a negative delta
                // is dropped before it is applied.
                if (canScrollCurrentPage() && !hasNextPage()) {

                    if (this.animator.getScrollDelta() < 0) {
                        this.animator.setScrollDelta(0);
                    }

                }

                if (this.animator.getScrollDelta() != 0) {
                    // The clamped result within 1 px of 0 snaps to 0, so the strip rests exactly
                    // at its top.
                    float offset = clampScrollOffset(this.scrollOffset -= (float) animator.getScrollDelta());
                    this.scrollOffset = offset;
                    if (offset < 1.0F && offset > -1.0F) {
                        this.scrollOffset = 0.0F;
                    }

                    this.postInvalidate();

                    this.animator.setScrollDelta(0);
                }
                // The code goes to the handler only when BitmapUtil.checkInterval passes for the
                // key 0xff0f0000 | code with 5000; the release is consumed either way.
                if (this.animator.getMessageWhat() != -1001) {

                    if (handler != null) {
                        if (BitmapUtil.checkInterval(0xff0f0000 | this.animator.getMessageWhat(), 5000)) {
                            handler.sendEmptyMessage(this.animator.getMessageWhat());
                        }
                    }
                    return true;
                }
            }

            if (menuShowing) {
                if (handler != null) {
                    handler.sendEmptyMessage(-2);
                }
                return true;
            }

            if (settingPanelShowing) {
                if (handler != null) {
                    handler.sendEmptyMessage(-12);
                }
                return true;
            }
        }

        if (menuShowing) {
            return true;
        }

        if (settingPanelShowing) {
            return true;
        }

        // While playing, releases only send codes: 6 when isLongPressing() is false, -6 when both
        // isLongPressing() and isUpdating() are true; every event is consumed.
        if (playBookMode) {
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
        // During dragging, a jump (busy) or waiting, every event is consumed without any effect.
        if (dragging || busy || this.waiting) {
            return true;
        }

        // While a note popup shows, the release closes it and the whole gesture is consumed;
        // outside that case a down also hides any popup before going on.
        if (this.pageLayout.isNoteShowing()) {
            if (n == MotionEvent.ACTION_UP) {
                this.pageLayout.setNoteShowing(false);
            }
            return true;
        }
        if (n == MotionEvent.ACTION_DOWN) {
            this.pageLayout.setNoteShowing(false);
        }
        // While pageLayout is active it may take the event first; paragraphs under the finger come
        // next.
        if (isChapterReady() && this.pageLayout.onParagraphTouch(event)) {
            return true;
        }

        if (dispatchTouchAction(event.getX(), event.getY(), n)) {
            return true;
        }

        if (n == MotionEvent.ACTION_DOWN) {

            // Lets the first onScroll of this gesture offer its distance to handleVerticalMove;
            // onScroll clears it again.
            isPageTurnEnabled = true;

            this.touchDownPoint.x = event.getX();
            this.touchDownPoint.y = event.getY();

            if (this.popWndShowing) {
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(100003);
                }
                return true;
            }

            // Returning false on a down means Android sends this view nothing more of the gesture;
            // the handler gets the down event in message 100008 instead.
            if (this.brightShow) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(100008, event));
                }
                return false;
            }

            // Same hand-off for the rolling panel: adjustScrollHandler gets the down and this view
            // drops out of the gesture.
            if (isRollingSupported() && this.rollingPanelVisible) {
                if (adjustScrollHandler != null) {
                    this.adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                }
                return false;
            }

            // Turn mode 1 handles a down in one of three ways: rolling records the start point for
            // dragging the roll, page animation starts a curl (animation type 0) or a slide at the
            // finger, and plain mode only notes whether the down was outside the content area.
            if (this.settings.getTurnMode() == 1) {
                if (isRollingSupported()) {
                    this.pageTurner.setTouchAction(0);
                    this.isMoved = true;
                    this.scroller.forceFinished(true);
                    this.hasNextChapter = false;
                    this.downX = event.getX();
                    // lastFlingVelocity holds the last x here; on release it is compared with
                    // downX to tell a tap from a drag.
                    lastFlingVelocity = this.downX;
                    this.downY = event.getY();
                    this.lastY = downY;
                    this.downTime = System.currentTimeMillis();

                    // A down outside the middle area sets hasNextChapter, so moves scroll the roll
                    // at once without waiting for the touch slop, and a quick release jumps the
                    // roll to the tap's y.
                    if (!isInContentArea(event)) {
                        this.hasNextChapter = true;
                    }
                } else if (settings.isPageAnimation()) {

                    // A down that BitmapUtil.checkInterval refuses for this key and 250 returns
                    // false, which ends the gesture for this view.
                    if (!BitmapUtil.checkInterval(100991, 250)) {
                        return false;
                    }
                    if (0 == settings.getAnimationType()) {

                        this.stopScroll();

                        // Only a down with no turn already dragging starts a curl; any running
                        // turn animation was stopped just before.
                        if (!this.canTurn && this.pageTurner != null) {
                            canTurn = false;
                            hasNextChapter = false;
                            float startX = event.getX();
                            float startY = event.getY();
                            this.downPoint.x = startX;
                            this.downPoint.y = startY;
                            pageTurner.startCurl(startX, startY, true);

                            // Outside the middle area the turn starts at once: the curl moves to
                            // the finger and the turn pools are picked, provided turnByTouch finds
                            // a page that way and canTurnPage allows it.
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

            // pageLayout sees every down that gets this far along with whether it is active, and
            // the handler hears 100004 when it is.
            pageLayout.onTouchDown(event, isChapterReady());
            if (isChapterReady()) {
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(100004);
                }
            }

        } else if (n == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // Once the finger has left the long-press down point by more than DEFAULT_MARGIN on
            // either axis, the pending long press is cancelled and the current note cleared.
            if (!this.canTurn && !isChapterReady() && this.moved) {
                if (Math.abs(this.pageLayout.getDownEvent().getX() - event.getX()) > DEFAULT_MARGIN || Math.abs(this.pageLayout.getDownEvent().getY() - event.getY()) > DEFAULT_MARGIN) {
                    this.pageLayout.cancelLongPress();

                    BookManager.setCurrentNote(null, null);
                }
            }
            if (this.noteEditing) {
                return true;
            }
            if (this.isSelecting) {
                return true;
            }
            // Turn-mode-1 drags follow only a single finger and only while canTurnPage allows.
            if (this.settings.getTurnMode() == 1 && event.getPointerCount() == 1 && this.canTurnPage() && this.pageTurner != null) {

                if (isRollingSupported()) {
                    pageTurner.setTouchAction(2);

                    if (!hasNextChapter) {
                        // The roll follows the finger only after a move past the touch slop; later
                        // moves shift its offset by the y change, kept between 10 and the view
                        // height minus 10 by clampY.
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

                        // Curl redraws wait until the finger is this far from the last drawn
                        // point: the touch slop while selecting, DEFAULT_MARGIN otherwise.
                        float minDistance = pageLayout.isSelectionMode() ? pageTurner.getTouchSlop() : DEFAULT_MARGIN;

                        if (turnByTouch(x, y, n)) {
                            this.canTurn = true;
                            hasNextChapter = true;
                            pageTurner.setTouchAction(2);
                            if (Math.abs(this.downPoint.x - x) > minDistance || Math.abs(this.downPoint.y - y) > minDistance) {
                                this.downPoint.x = x;
                                this.downPoint.y = y;
                                this.requestRedraw();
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
                            // A slide follows x only, so y is fixed at 1.
                            pageTurner.slideTo(x, 1.0F);
                            this.requestRedraw();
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

            // Moves not used by a turn go to pageLayout while it is active, for dragging a
            // selection.
            if (isChapterReady()) {
                return this.pageLayout.onTouchMove(event);
            }

        } else if (n == MotionEvent.ACTION_UP) {

            // relayoutText runs on every release that gets this far.
            relayoutText();

            // A release without movement while a chapter is ready returns here, before moved,
            // noteEditing and isSelecting are reset.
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
            // moved is cleared for the next gesture, as the release without movement above has
            // already returned.
            moved = false;

            if (noteEditing) {
                // noteEditing and isSelecting are cleared only once no popup window is showing, so
                // while one shows, releases keep being swallowed.
                if (!this.popWndShowing) {
                    this.noteEditing = false;
                }
                return true;
            }

            if (isSelecting) {
                if (!this.popWndShowing) {
                    this.isSelecting = false;
                }
                return true;
            }

            if (this.settings.getTurnMode() == 1) {
                if (isRollingSupported()) {
                    pageTurner.setTouchAction(1);
                    // A release counts as a quick tap when hasNextChapter is set, under 200 ms
                    // have passed and the finger stayed within the touch slop on both axes; it
                    // jumps the roll to the tap's y, any other release keeps the controller's
                    // offset. handlePendingEventsFrom then resumes rolling from rollingCurrentY.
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
                        // If the drag was under way the curl is first brought to the release
                        // point; endCurl then ends the touch there.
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

                // Every turn-mode-1 release also runs the tap logic, which picks menu, note, image
                // or turn.
                this.handleTapAction(event);
            }
        }

        boolean ret;

        // gestureDetector sees only events that no branch above returned on, so onScroll, onFling
        // and onLongPress never see events the overlays consumed.
        if ((ret = this.gestureDetector.onTouchEvent(event)) == true) {
            return ret;
        }

        return false;
    }

    static int getLineSpacing(TextDraw view) {
        return view.lineSpacing;
    }

    /**
     * Tap handling for turn-mode-1 releases; returns true when the tap was used. Order: jump, menu
     * and panel codes; a note under the tap; pending menu or toolbar toggles; image paragraphs;
     * the menu handle; the middle area; otherwise a page turn.
     */
    private boolean handleTapAction(MotionEvent event) {
        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }

        if (menuShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }
        if (settingPanelShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }

        // Notes are looked up only while nothing is locked, animating or paging and no drag
        // (canTurn with hasNextChapter) is running.
        if (!locked && !animating && !paging && (!canTurn || !this.hasNextChapter)) {

            BookChapterInfo info = getChapterInfo();

            if ((info == null ? null : info.bookNoteBeans) != null) {
                BookNoteBean note = pageLayout.findNoteAt(info.bookNoteBeans, event.getY());

                if (note != null) {
                    setCurNoteBean(note);
                    float startY = event.getY();

                    // The popup y is kept inside the text area, then the popup is shown 40 px left
                    // of and 15 px above the tap.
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
                    // Setting noteEditing makes the following moves and the release of this gesture
                    // be consumed.
                    noteEditing = true;
                    return true;
                }
            }
        }

        if (getPendingFlag) {
            toggleMenu();
            return true;
        }

        if (hasPendingFlip) {
            toggleToolbarView();
            return true;
        }

        // A still tap on a paragraph reported as having a bitmap sends its path (message 9)
        // instead of turning.
        if (handleTapUp(event)) {
            return true;
        }

        float eventX = event.getX();
        float eventY = event.getY();

        // A tap near slot 2's start line at the left edge goes to chapterListener.
        if (chapterListener != null && isPointInMenuHandle(eventX, eventY)) {
            chapterListener.onContentClick(this);
            return true;
        }

        // A tap in the content area with no drag under way opens the menu, or, while rolling
        // shows, passes the event to adjustScrollHandler instead.
        if (this.isInContentArea(event) && !this.hasNextChapter) {
            paging = false;
            this.hasNextChapter = false;
            this.canTurn = false;
            if (rollingShowing) {
                if (adjustScrollHandler != null) {
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                }
            } else if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        } else {
            if (isRollingSupported()) {
                return true;
            }
            boolean turned = false;
            try {
                // layoutMetrics is cleared before any turn a tap starts.
                this.layoutMetrics.clear();

                if (settings.isPageAnimation()) {
                    if (this.turnByTouch(eventX, eventY, event.getAction())) {
                        this.updateCurrentPages();
                    }

                    // The controller's direction picks the action: 1 turns back through
                    // startPageTurn, 2 forward through requestNextPage, and 65 or 66 count as
                    // turned without changing the cache.
                    lastMenuState = this.pageTurner.getTurnDirection();

                    if (lastMenuState == 1) {
                        turned = this.startPageTurn(true);
                    } else if (lastMenuState == 2) {
                        turned = this.requestNextPage(true);
                    } else if (lastMenuState == 65 || lastMenuState == 66) {
                        turned = true;
                    }

                    // The animation runs only for an accepted turn outside a silent one; paging is
                    // set first, so isIdle turns false. resetPagePosition is queued through
                    // ThreadHelper.postTimeout to drop the turn pools afterwards.
                    if (turned && !isPreloading) {
                        this.paging = true;
                        startPageTurnAnimation(lastMenuState);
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
                    // Without animation the direction comes from the release x against the down x
                    // and the previous result, and is stored for the next tap.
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
                LogUtil.printStackTrace(e);
            }
        }

        return true;
    }

    /**
     * Writes the offset without clamping; PageFlipRunnable calls clampScrollOffset right after.
     */
    static void setScrollOffset(TextDraw textDraw, float textHeight) {
        textDraw.scrollOffset = textHeight;
    }

    /**
     * Tap handling for read mode 0, called from onSingleTapUp. It has the same gates as
     * handleTapAction, but a tap on paragraph text sends that text as message 100007.
     */
    private boolean handleSingleTap(MotionEvent e) {

        // Before the first size is known, the display height stands in for the view height.
        float menuHeight = availableHeight == -1 ? getResources().getDisplayMetrics().heightPixels : availableHeight;

        if (isBlocked()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }

        if (menuShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }

        if (settingPanelShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }

        if (!locked && !animating && !paging) {
            BookChapterInfo chapter = getChapterInfo();

            if ((chapter == null ? null : chapter.bookNoteBeans) != null) {
                String pageText = getParagraphTextAt(e.getX(), e.getY());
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

        // Unlike handleTapAction, a pending toggle here does not end the tap; it goes on to image,
        // menu or turn handling.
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

        // && binds tighter than ||, so isLandscape(y) alone also opens the menu. Example:
        // menuHeight 1920 gives part 640, so y 900 opens the menu, y 300 turns back and y 1500
        // turns forward.
        if (y > part && y < 2.0f * part && !this.interceptTouch || isLandscape(y)) {
            if (this.rollingShowing) {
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
                    LogUtil.printStackTrace(exception);
                }
            } else {
                this.requestNextPage(true);
            }
        }
        return true;
    }

    static void setTurnPageAllowed(TextDraw view, boolean allowed) {
        view.turnPageAllowed = allowed;
    }

    /**
     * Draws pool 1, the page on screen, at the page rect with no turn effect.
     */
    private void drawPrevPage(Canvas canvas, Rect bookboxRect) {
        drawPageBitmap(pageBitmaps[1], canvas, bookboxRect);
    }

    private void moveToNextPage() {
        // As the top page leaves the cache, its height is added to scrollOffset and to orientation,
        // the offset a running turn ends at, so the content on screen stays where it is.
        // orientation is truncated to int on each add.
        TextPage nextPage = pageCache.removeFirst();
        if (nextPage != null) {
            float total = nextPage.getDrawHeight();
            this.scrollOffset += total;
            this.orientation = (int) (orientation + total);
            showPage(nextPage);
        }
    }

    static void setMoved(TextDraw view, boolean moved) {
        view.moved = moved;
    }

    /**
     * convertX maps the rect's left inset to the pool's draw x.
     */
    private void drawPageBitmap(BitmapPool pageBitmap, Canvas canvas, Rect bookboxRect) {
        int left = PageTurnHelper.convertX(bookboxRect.left);
        if (pageBitmap != null) {
            pageBitmap.draw(canvas, left, bookboxRect.top, paint);
        }
    }

    /**
     * Drops the last slot's page and releases it. Pages above it keep their places, so
     * scrollOffset is not changed, unlike in moveToNextPage.
     */
    private void preparePrevPage() {
        TextPage nowPage = pageCache.removeLast();
        if (nowPage != null) {
            showPage(nowPage);
        }
    }

    static void setEdgeReached(TextDraw view, boolean edgeReached) {
        view.edgeReached = edgeReached;
    }

    /**
     * 释放页面
     */
    public void releasePage(TextPage page) {
        if (page == null) {
            return;
        }
        // The overlay is unhooked from the page before it returns to the pool, so the page no
        // longer points at a view that may be given to another page.
        PagebitmapAttachView attachView = page.attachView;
        page.detachParagraphs();
        page.attachView = null;

        // The overlay is reset and taken out of its parent; with attachViewPool null (after
        // releaseResources) it is only removed, not pooled.
        if (attachView != null) {
            attachView.reset();
            ViewGroup parent = (ViewGroup) attachView.getParent();
            if (parent != null) {
                parent.removeView(attachView);
            }
            if (attachViewPool != null) {
                attachViewPool.release(attachView);
            }

        }
        // Neighbour links are cut last, then pageBitmapCallBack hears that the page is released.
        page.unlinkNeighbors();
        if (pageBitmapCallBack != null) {
            pageBitmapCallBack.onPageReleased(page);
        }
    }

    static void setAnimating2(TextDraw view, boolean paging) {
        view.paging = paging;
    }

    private void updateAttachViewVisibility() {

        if (pageCache == null) {
            return;
        }

        boolean showAttachView;
        // While rolling shows, the attach views are always hidden. Otherwise, in turn mode 0 with
        // no page ready they are shown; in every other case they are shown only in mode 1 while
        // paging is false.
        if (!rollingShowing) {
            int turnMode = ReadSettings.getInstance().getTurnMode();
            showAttachView = true;
            boolean scrollShow = turnMode == 1 && !paging;
            if (ReadSettings.getInstance().getTurnMode() != 0 || !isIdle()) {
                showAttachView = scrollShow;
            }
        } else {
            showAttachView = false;
        }

        // Any pending show is cancelled first, so repeated calls push it back; overlays reappear
        // 800 ms after the last call that allows them, while hiding takes effect at once.
        cancelDelayed(delayedRunnable);
        if (showAttachView) {
            postDelayed(delayedRunnable, 800L);
        } else {
            setAllAttachViewVisibility(false);
        }
    }

    static void setLocked(TextDraw view, boolean locked) {
        view.locked = locked;
    }

    static void setCanTurn(TextDraw view, boolean canTurn) {
        view.canTurn = canTurn;
    }

    static void setHasNextChapter(TextDraw view, boolean hasNext) {
        view.hasNextChapter = hasNext;
    }

    /**
     * Finds the slot holding a strip offset (negative going down, like scrollOffset) and the
     * distance into that page.
     */
    private final void locatePage(PageInfo pageInfo, float yOffset, boolean needRightIndex) {

        if (pageCache == null) {
            return;
        }

        int index = 0;
        float pageStart = 0f;

        // 查找 yOffset 所在的页
        while (index < pageCache.size()) {
            // Slots 0 and 1 stay empty while no page comes before the first one (it goes to slot
            // 2) and take no space; a null slot after a page ends the search.
            if (pageCache.get(index) == null) {
                if (index < 2) {
                    ++index;
                    continue;
                }
                break;
            }

            // The offset is inside this page when it is above the page's bottom, -(pageStart +
            // drawHeight). Example: 1000-high pages in slots 0 and 1 and yOffset -1740: slot 0
            // fails (-1740 <= -1000), slot 1 holds it with pageOffset 740.
            if (yOffset > -(pageCache.get(index).getDrawHeight() + pageStart)) {
                break;
            }

            pageStart += pageCache.get(index).getDrawHeight();
            ++index;
        }

        // Past the last slot, needRightIndex returns the last slot at offset 0 and logs it;
        // without it pageIndex equals the slot count and callers must range-check.
        if (needRightIndex && index == pageCache.size()) {
            pageInfo.pageIndex = index - 1;
            pageInfo.pageOffset = 0f;
            LogUtil.error("can not find page, yOffset=" + yOffset);
        } else {
            pageInfo.pageIndex = index;
            float offset = (yOffset + pageStart) * -1.0F;
            pageInfo.pageOffset = offset;
            // Nudges offsets whose fraction is above 0.99 over the next whole pixel, so an int
            // cast lands on it: 739.995 becomes 740.005.
            if (offset - (int) offset + 0.01f > 1f) {
                pageInfo.pageOffset = offset + 0.01f;
            }
        }
    }

    static void setInterceptTouch(TextDraw view, boolean interceptTouch) {
        view.interceptTouch = interceptTouch;
    }
    private int lastDrawIndex = 0;
	private float lastDistance;
    private boolean pageTurning = false;
	private int fontSize;
	private boolean touchHandled;
	private int scrollThreshold;
	private PageBitmapHolder.PageBitmapCallBack holderListener;
	private int viewWidth = -1;
	private Handler uiHandler = null;
    private volatile boolean isLocked;
	private boolean pageLoading = false;
	private BookNoteBean curNoteBean = null;
	private boolean isLongPressed = false;
	private int pendingPageIndex = -1;
	private int pendingChapterIndex = -1;
	private boolean useAalCache = false;
	private float lastMoveY;
	private int pageTurnDistance;
	private int pageTurnDuration;
	private volatile boolean supportEnabled;
	private Runnable postRunnable;
	private boolean attachViewsVisible;
	private PageAttachHelper.AttachListener attachListener;
	BitmapPool[] pageBuffers;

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

	/**
	 * Joins the text of the note's range from every paragraph of the page, each piece followed by
	 * a newline; null when either argument is null.
	 */
	private StringBuilder getNoteText(TextPage pageBitmap, BookNoteBean noteBean) {
		if (noteBean != null && pageBitmap != null) {
			StringBuilder builder = new StringBuilder();
			LinkedList<TextParagraph> paragraphs = pageBitmap.getParagraphs();
			if (paragraphs != null) {
				for (TextParagraph paragraph : paragraphs) {
					String text = paragraph.getNoteContent(noteBean.getStartIndex(), noteBean.getEndIndex());
					if (!StringUtil.isEmpty(text)) {
						builder.append(text);
						builder.append("\n");
					}
				}
			}
			return builder;
		}
		return null;
	}

	/**
	 * First paragraph whose [start, end) range holds the note's start index; null when none does.
	 */
	private TextParagraph findNoteParagraph(TextPage pageBitmap, BookNoteBean noteBean) {
		if (noteBean != null && pageBitmap != null) {
			for (TextParagraph paragraph : pageBitmap.getParagraphs()) {
				if (noteBean.getStartIndex() >= paragraph.getStart() && noteBean.getStartIndex() < paragraph.getEnd()) {
					return paragraph;
				}
			}
		}
		return null;
	}

	/**
	 * First image paragraph of the page, or null.
	 */
	private Ad9085Paragraph findImageBlock(TextPage pageBitmap) {
		if (pageBitmap != null) {
			LinkedList<TextParagraph> paragraphs = pageBitmap.getParagraphs();
			for (int i = 0; i < paragraphs.size(); i++) {
				TextParagraph paragraph = paragraphs.get(i);
				if (paragraph instanceof Ad9085Paragraph) {
					return (Ad9085Paragraph) paragraph;
				}
			}
		}
		return null;
	}

	private void setTextPaintStyle() {
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
	}

	/**
	 * Finds an image paragraph on screen for stopStateBarAnimation. Read mode 0 searches only
	 * pages marked in screen by drawPageBitmaps; other modes search every cached slot.
	 */
	private Ad9085Paragraph findVisibleImageBlock() {
		Ad9085Paragraph paragraph = null;
		if (pageCache != null) {
			TextPage cache = null;
			if (settings.getReadMode() == 0) {
				int count = pageCache.size();
				for (int i = 0; i < count; i++) {
					cache = pageCache.get(i);
					if (cache != null && cache.isInScreen()) {
						paragraph = this.findImageBlock(cache);
						if (paragraph != null) {
							break;
						}
					}
				}
			} else { // 垂直滚动模式
				int count = pageCache.size();
				for (int i = 0; i < count; i++) {
					cache = pageCache.getPage(i);
					if (cache != null) {
						paragraph = this.findImageBlock(cache);
						if (paragraph != null) {
							break;
						}
					}
				}
			}
		}
		return paragraph;
	}

	private JSONObject getPageJson(TextPage pagebitmap) {
		if (pagebitmap == null)
			return null;

		JSONObject json = pagebitmap.toJsonObject();

		return json;
	}

	/**
	 * Reports a page that could not be placed beside its neighbour. The slot pages and the two
	 * given pages' JSON are taken on the calling thread; the slot pages' JSON is built and
	 * everything is sent from a ThreadHelper task, which returns each pooled JSONObject to
	 * ObjectPoolCenter after use.
	 */
	private void reportTypesetError(final TextPage prePage, final TextPage newPage, final String orientation, final boolean add_next) {
		final List<TextPage> pages = new ArrayList<TextPage>();
		for (int i = 0; i < 5; i++) {
			TextPage pagebitmap = pageCache.getPage(i);
			if (pagebitmap != null) {
				pages.add(pagebitmap);
			}
		}
		final JSONObject prePageJson = getPageJson(prePage);
		final JSONObject newPageJson = getPageJson(newPage);
		ThreadHelper.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = (JSONObject) ObjectPoolCenter.getInstance(JSONObject.class).create();
					for (int i = 0; i < pages.size(); i++) {
						TextPage pagebitmap = pages.get(i);
						JSONObject json = getPageJson(pagebitmap);
						data.put("pagebitmas" + i, json.toJSONString());
						ObjectPoolCenter.getInstance(JSONObject.class).release(json);
					}
					data.put("newPage", newPageJson == null ? "" : newPageJson.toJSONString());
					ObjectPoolCenter.getInstance(JSONObject.class).release(newPageJson);
					data.put("prepage", prePageJson == null ? "" : prePageJson.toJSONString());
					ObjectPoolCenter.getInstance(JSONObject.class).release(prePageJson);
					data.put("orientation", orientation);
					data.put("add_next", add_next);

					AnalyticsReporter.report("TypesetError", data);
					ObjectPoolCenter.getInstance(JSONObject.class).release(data);
				} catch (Throwable tr) {
					LogHelper.log(tr);
				}
			}
		});
	}

	/**
	 * Text size is (level + 12) scaled by scaledDensity and rounded: level 4 at density 3 gives 16
	 * * 3 + 0.5 = 48.5, cast to 48.
	 */
	private void applyTextPaint(Paint paint) {
		if (paint == null) {
			return;
		}

		float scaleSize = getContext().getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(Float.valueOf((settings.getTextSizeLevel() + 12) * scaleSize + 0.5f).intValue());
		paint.setSubpixelText(true);
		paint.setStrokeWidth(1f);
		paint.setColor(settings.getTextColor());
		paint.setTypeface(FontManager.getTypeface(settings.getTypefaceName()));
	}

	/**
	 * Clearing both pools makes drawPage draw the plain page; the controller's start point goes
	 * back to 0, 0.
	 */
	private void resetPageCache() {
		currentPage = null;
		nextPage = null;
		pageTurner.setStartPoint(0.0F, 0.0F);
	}

	/**
	 * Stores the new size, also in availabaleHeight, which getAvailableWH reads, and passes it to
	 * the page background and the controller.
	 */
	private void handleViewSize(int w, int h) {
		availableWidth = w;
		availabaleHeight = availableHeight = h;

		PageBackground.getInstance().setScreenSize(availableWidth, availableHeight);

		try {
			PageTurnController pageTurner = this.pageTurner;
			if (pageTurner != null)
				pageTurner.setViewSize(w, h);
		} catch (Throwable e) {
			LogUtils.printError(e);
		}

		// Read mode 1 drops the turn pools and, while rolling is on, starts rolling again; other
		// modes drop batteryBarRect so getStateBarRect rebuilds it for the new height.
		if (settings.getReadMode() == 1) {
			currentPage = null;
			nextPage = null;
			if (isRollingSupported()) {
				startScrollAnimation();
			}
		} else {
			batteryBarRect = null;
		}
	}

	/**
	 * First step of onScroll in read mode 0, where the current page may scroll inside itself
	 * through the PageMeasurer; returns true when the distance was used.
	 */
	private boolean scrollByDistance(float destY) {
		if (pageCache != null && pageCache.getCurrent() != null && settings.getReadMode() == 0) {
			// While the view top is not above the current page's start and the page can scroll,
			// the strip moves; passing the measurer's max scroll schedules a page switch, and the
			// measurer gets the offset relative to the page start.
			if (scrollOffset >= -pageCache.getCurrent().getStartY() && canScrollCurrentPage()) {
				scrollOffset = clampScrollOffset(scrollOffset - destY);
				if (scrollOffset + pageCache.getCurrent().getStartY() > animator.getMaxScroll()) {
					schedulePageSwitch();
				}
				animator.setScrollY((int) (scrollOffset - pageCache.getCurrent().getStartY()));

				postInvalidate();
				return true;
			}
			// With nothing cached below, the measurer's own offset takes the distance, kept at or
			// below 0; reaching -maxScroll asks for a refresh, otherwise the -1001 state makes the
			// release in handleTouchEvent send nothing.
			if (hasNextPage()) {
				// 滚动位置不能大于0
				int scrollY = (int) (animator.getScrollY() - destY);
				scrollY = scrollY > 0 ? 0 : scrollY;
				animator.setScrollY(scrollY);
				if (scrollY <= animator.getMaxScroll() * -1) {
					refreshPages();
				} else {
					animator.setScrollState(-1001);
				}
				scrollOffset = clampScrollOffset(scrollOffset - destY);
				postInvalidate();
				return true;
			}
		}

		return false;
	}

	private boolean canScrollCurrentPage() {
		PageBitmapList<TextPage> pageCache = this.pageCache;
		if (pageCache == null) {
			return false;
		}
		TextPage page = pageCache.getCurrent();
		if (page == null) {
			return false;
		}
		return page.isScrollable();
	}

	private void schedulePageSwitch() {
		postPageSwitch(false);
	}

	/**
	 * Sends 11121 (from the user) or 1112 after 300 ms; a pending one is removed first, so a burst
	 * of calls ends in one message.
	 */
	private void postPageSwitch(boolean fromUser) {
		if (handler != null) {
			int delayMessageID = fromUser ? 11121 : 1112;
			handler.removeMessages(delayMessageID);
			handler.sendEmptyMessageDelayed(delayMessageID, 300);
		}
	}

	/**
	 * Text of the paragraph under a point. Read mode 1 reads slot 2 directly; other modes map the
	 * point into the strip as dispatchTouchAction does and ask that page. Null for an empty cache.
	 */
	private String getParagraphTextAt(float x, float y) {
		if (settings.getReadMode() == 1) {
			try {
				return getVerticalTextAt(x, y);
			} catch (Exception e) {
				LogUtil.logError(e);
				return "";
			}
		}
		if (pageCache != null && pageCache.size() == 0) {
			return null;
		}
		float offsetY = y - getPaddingTop();
		float drawY = scrollOffset;
		PageInfo pageInfo = getPageInfo(drawY <= 0.0F ? drawY - offsetY : drawY + offsetY, false);
		int pageIndex = pageInfo.pageIndex;
		if (pageIndex < pageCache.size() && pageCache.get(pageIndex) != null) {
			TextPage.ParaInfo paraInfo = pageCache.get(pageIndex)
					.findParaInfo(pageInfo.pageOffset, settings.getParagraphSpace(), textSize + lineSpacing);
			return pageCache.get(pageIndex).getParagraphTextAt(paraInfo.paraIndex, x, pageInfo.pageOffset);
		}
		return null;
	}

	private String getVerticalTextAt(float x, float y) {
		if (pageCache == null) {
			return "";
		}
		TextPage page = pageCache.getPage(2);
		if (page != null) {
			// Read mode 1 measures y from below the top padding and the battery rect's top.
			float offsetY = y - (getPaddingTop() + PageTurnHelper.getBatteryRect().top);
			return page.getParagraphTextAt(page.findParaInfo(offsetY, settings.getParagraphSpace(), textSize + lineSpacing).paraIndex, x, offsetY);
		}
		return "";
	}

	/**
	 * Same scheme as postPageSwitch with 11111 or 1111; refreshPages and stopAllScroll use the
	 * 1111 form.
	 */
	private void postPageSwitchDelayed(boolean bShowToolbar) {
		if (handler != null) {
			int delayMessageID = bShowToolbar ? 11111 : 1111;
			handler.removeMessages(delayMessageID);
			handler.sendEmptyMessageDelayed(delayMessageID, 300);
		}
	}

	private BookChapterInfo getChapterInfo() {
		TextPage page = getCurrentPageBitmap();
		if (page != null) {
			return page.getChapterInfo();
		}
		return null;
	}

	private Rect getPaddingTopBarRect() {
		if (paddingTopBarRect == null) {
			initScreenRect();
		}
		return paddingTopBarRect;
	}

	private final int getPageHeight() {
		int paddingTop = settings.getReadMode() == 1 ? 0 : getPaddingTop();
		if (!settings.isFullScreen()) {
			return viewHeight + defaultTheme + paddingTop + PanelMetrics.bottomPadding
					+ StatusBarUtils.getStatusBarHeight((Activity) context);
		}
		return viewHeight + defaultTheme + paddingTop + PanelMetrics.bottomPadding;
	}

	/**
	 * Built on first use; stays null while the view size is unknown, and onDraw hands the result
	 * on as it is.
	 */
	private Rect getStateBarRect() {
		if (batteryBarRect == null) {
			updateBatteryBarRect();
		}
		return batteryBarRect;
	}

	/**
	 * True for a point within 70 dp of the left edge and within 15 dp above or below slot 2's
	 * start line.
	 */
	private boolean isPointInMenuHandle(float eventX, float eventY) {
		if (pageCache == null) {
			return false;
		}
		TextPage page = pageCache.get(2);
		if (page == null) {
			return false;
		}
		return eventX < DeviceUtils.dpToPx(70.0f) && Math.abs(page.getStartY() - eventY) < DeviceUtils.dpToPx(15.0f);
	}

	private final PageInfo getPageInfo(float y, boolean isRight) {
		PageInfo pageInfo = new PageInfo();
		locatePage(pageInfo, y, isRight);
		return pageInfo;
	}

	/**
	 * The first call marks a toolbar toggle as pending and stops scrolling; the next call clears
	 * it and sends -1. Tap and turn paths check the flag and call this instead of acting.
	 */
	private void toggleToolbarView() {
		if (!hasPendingFlip) {
			hasPendingFlip = true;
			stopAllScroll();
		} else {
			hasPendingFlip = false;
			Handler handler = this.handler;
			if (handler != null)
				handler.sendEmptyMessage(-1);
		}
	}

	private final float sumPageHeights(int count) {
		float ret = 0.0f;
		if (pageCache != null) {

			// Sums heights in slot order; empty slots (before the first page or after the last)
			// take no space.
			for (int i = 0; i < count && i < pageCache.size(); ++i) {
				TextPage cache = pageCache.get(i);
				if (cache == null)
					continue;
				else
					ret += cache.getDrawHeight();
			}
		}

		return ret;
	}

	/**
	 * Same toggle for the menu: the first call schedules a page switch, the second sends -5.
	 */
	private void toggleMenu() {
		if (!getPendingFlag) {
			getPendingFlag = true;
			schedulePageSwitch();
		} else {
			getPendingFlag = false;
			Handler handler = this.handler;
			if (handler != null)
				handler.sendEmptyMessage(-5);
		}
	}

	/**
	 * Only posts the delayed 1111 message through refreshPages.
	 */
	private void stopAllScroll() {
		refreshPages();
	}

	private ParaBitmapInfo findParaHitInfo(float y) {
		ParaBitmapInfo paraBitmapInfo = null;

		try {
			paraBitmapInfo = computeParaHitInfo(y);
		} catch (Exception e) {
			LogUtil.logError(e);
		}

		return paraBitmapInfo;
	}

	/**
	 * Paragraph under y, with its index clamped to the page's paragraph range. Read mode 0 treats
	 * y as a strip offset (handleTapUp passes scrollOffset - y) and uses the previous page when
	 * the found one has no paragraphs; other modes measure y in slot 2 from below the top padding.
	 */
	private ParaBitmapInfo computeParaHitInfo(float y) {
		if (pageCache == null) return null;

		TextParagraph paragraph = null;
		int layOutMode = ReadSettings.getInstance().getReadMode();

		if (layOutMode == 0) { // 水平翻页模式
			PageInfo pageInfo = getPageInfo(y, false);
			TextPage pageBitmap = pageCache.get(pageInfo.pageIndex);

			if (pageInfo.pageIndex > pageCache.size() || pageBitmap == null || pageBitmap.getParagraphs() == null) {
				return null;
			}

			// 当前页没有段落时取前一页
			if (pageBitmap.getParagraphs().size() == 0 && pageInfo.pageIndex != 0) {
				pageBitmap = pageCache.get(pageInfo.pageIndex - 1);
			}

			TextPage.ParaInfo paraInfo = pageBitmap
					.findParaInfo(pageInfo.pageOffset, settings.getParagraphSpace(), textSize + lineSpacing);
			int index = paraInfo.paraIndex;

			index = index < 0 ? 0 : index;
			index = index >= pageBitmap.getParagraphs().size() ? pageBitmap.getParagraphs().size() - 1 : index;
			paragraph = pageBitmap.getParagraphs().get(index);
		} else { // 垂直滚动模式
			y = y - getPaddingTop();
			TextPage pageBitmap = pageCache.getPage(2);

			if (pageBitmap == null) {
				return null;
			}

			TextPage.ParaInfo paraInfo = pageBitmap.findParaInfo(y,
					settings.getParagraphSpace(), textSize + lineSpacing);
			int index = paraInfo.paraIndex;

			index = index < 0 ? 0 : index;
			index = index >= pageBitmap.getParagraphs().size() ? pageBitmap.getParagraphs().size() - 1 : index;
			try {
				paragraph = pageBitmap.getParagraphs().get(index);
			} catch (Exception e) {
			}
		}

		if (paragraph == null) {
			return null;
		}

		// hasBitmap takes paragraph.isEmpty2(), paraHeight its height and bitmapPath its text
		// content.
		return new ParaBitmapInfo(paragraph.isEmpty2(), paragraph.getHeight(), paragraph.getTextContent());
	}

	/**
	 * Example: cached heights 1000 and 1200 make touchPoint {-2200, 0}, so -2500 becomes -2200 and
	 * 30 becomes 0.
	 */
	private float clampScrollOffset(float drawYStart) {
		float[] range = touchPoint;
		return MathUtils.clamp(drawYStart, range[0], range[1]);
	}

	private void refreshView() {
		requestRedraw();
		postInvalidate();
	}

	/**
	 * Posted to the UI thread; the listener is read when the runnable runs, so one set in between
	 * still gets the call.
	 */
	private void notifyPageSwitched(final int pageIndex) {
		post(new Runnable() {
			@Override
			public void run() {
				if (TextDraw.getPageCallback(TextDraw.this) != null) {
					TextDraw.getPageCallback(TextDraw.this).onPageSwitched(pageIndex);
				}
			}
		});
	}

	/**
	 * A release within 10 px of its down, on a paragraph reported as having a bitmap, sends that
	 * path as message 9 and is consumed.
	 */
	private boolean handleTapUp(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
			return false;
		}
		// 仅处理未移动的点击
		if (Math.abs(event.getX() - touchDownPoint.x) < 10.0F && Math.abs(event.getY() - touchDownPoint.y) < 10.0F) {
			float y = event.getY();
			ParaBitmapInfo paraInfo = findParaHitInfo(settings.getReadMode() == 0 ? scrollOffset - y : y);
			if (paraInfo != null && paraInfo.hasBitmap) {
				Message msg = new Message();
				msg.obj = paraInfo.bitmapPath;
				msg.what = 9;
				Handler handler = this.handler;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				return true;
			}
		}
		return false;
	}

	private boolean canSwitchChapter(float dx, float dy) {
		return pageCache == null || settings.getReadMode() != 1;
	}

	/**
	 * True when slot 2 has chapter info whose hasPreview() is false; computeScroll and
	 * isTextTooShort2 use it to choose between going on and stopping.
	 */
	private boolean isPreviewNeeded() {
		TextPage page = pageCache.getPage(2);
		return page != null && page.getChapterInfo() != null && !page.getChapterInfo().hasPreview();
	}

	/**
	 * Animates a page-mode turn from the controller's touch point: 65 and 66 use getSlideDistance,
	 * 1 and 2 getTurnDistance, over getDuration(mode), and computeScroll reads the scroller each
	 * frame. Other modes start no scroll but still redraw.
	 */
	private void startPageTurnAnimation(int mode) {

		LogUtil.log(mode);
		try {
			if (pageTurner != null) {
				hasNextChapter = false;
				canTurn = false;
				PointF pt = pageTurner.getTouchPoint();
				pageTurner.setAlpha(255);
				pageTurner.setAnimating(true);
				int duration = pageTurner.getDuration(mode);
				if (mode == 65 || mode == 66) {
					Point eop = pageTurner.getSlideDistance(mode);
					scroller.startScroll((int) pt.x, (int) pt.y, eop.x, eop.y, duration);
				} else if (mode == 1 || mode == 2) {
					Point eop = pageTurner.getTurnDistance(mode);
					scroller.startScroll((int) pt.x, (int) pt.y, eop.x, eop.y, duration);
				}

				// invalidate works only on the UI thread, so other threads use postInvalidate.
				if (BitmapUtil.isMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}

    static {
        DEFAULT_MARGIN = BitmapUtil.toPx(8.0F);
    }

    private PageMeasurer pageMeasurer;
    private PageDecorator pageDecorator;
    private WaterMarkPaintHelper waterMarkHelper;
    private boolean isTouchTurning;
    private int turnDirection;
    private String basePath;
    private float previousScrollOffset = 0.0F;
    private int pageWidth = -1;
    private int contentHeight = -1;
    /**
     * Read by PageFlipRunnable as its first-page test through accessIsFirstPage; shiftPagesForward
     * clears it when slot 0 held a page.
     */
    private boolean headPageLoaded = false;
    private boolean listenSettingShowing = false;
    /**
     * Y of the highlighted line, set by highlightCharAt.
     */
    private float highlightOffsetY = 0.0F;
    private long lastTapTime = 0L;
    private boolean brightnessGesture = false;
    private boolean brightnessChanged = false;
    /**
     * Last character and paragraph start highlightCharAt handled; the same pair again is skipped.
     */
    private int lastCharIndex;
    private long lastParaStartPosition;
    private NoteDrawer.LayoutResult controllerListener;

    static boolean isAnimating(TextDraw draw) {
        return draw.paging;
    }

    /**
     * Handles moves at the strip's ends; true means the move was used up and the caller must not
     * scroll. Layout mode 1 with a cache always gives false.
     */
    private boolean handleVerticalMove(float moveDistanceY, boolean chapterJumpEnable) {
        if (pageCache != null
                && settings.getLayoutMode() == 1) {
            return false;
        }

        if (pageCache != null && pageCache.count() != 0) {
            // Moving up while the current page can scroll and the view top has reached the first
            // page's start pins the offset there and ends any turn.
            if (moveDistanceY < 0 && canScrollCurrentPage()) {
                if (scrollOffset >= -pageCache.first().getStartY()) {
                    scrollOffset = -pageCache.first().getStartY();
                    scrollOffset = clampScrollOffset(scrollOffset);
                    paging = false;
                    cancelTurn();
                    return true;
                }
            }
            // With nothing cached below, a move down of over 4 px (or any move when the tap action
            // is 0) ends the turn and, if chapter jumps are allowed and a handler is set, asks for
            // a refresh; smaller moves are still used up.
            if (moveDistanceY > 0 && hasNextPage()) {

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
            // An empty cache takes every move: over 4 px up schedules a page switch, over 4 px
            // down asks for a refresh when jumps are allowed.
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

    /**
     * Horizontal-only turn animation for turn type 1: the scroller runs x from the controller's
     * start point while y stays 0.
     */
    private void startTurnAnimation(int i) {
        LogUtil.log(i);
        try {
            if (pageTurner != null) {
                canTurn = false;
                hasNextChapter = false;
                Point point;
                final PointF startPoint = pageTurner.getStartPoint();
                pageTurner.setAlpha(255);
                pageTurner.setAnimating(true);
                int duration = pageTurner.getDuration(i);
                if (i == 65 || i == 66) {
                    point = pageTurner.getScrollPointAlt(i);
                    scroller.startScroll((int) (startPoint.x), 0, point.x, 0, duration);
                } else if (i == 1 || i == 2) {
                    point = pageTurner.getScrollPoint(i);
                    scroller.startScroll((int) (startPoint.x), 0, point.x, 0, duration);
                }
                if (BitmapUtil.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * GONE takes overlays out of layout; attachViewsVisible records the state, so onScroll hides
     * them only once per gesture.
     */
    private void setAllAttachViewVisibility(boolean visible) {
        attachViewsVisible = visible;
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

    /**
     * Recomputes the text area from the available size, or the display before it is known.
     * Example: height 2000, defaultTheme 80, top padding 60 and panel offset 40 give viewHeight
     * 1820. Layout mode 0 uses the full width and viewHeight - 2; other modes take off the page
     * rect's left, and its right too for double pages.
     */
    private void updateLayoutSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayInfo.getInstance().setScreenHeight(availableHeight);
        Rect pageRect = PageTurnHelper.getPageRect();
        viewHeight = ((availableHeight == -1) ? metrics.heightPixels : availableHeight)
                - defaultTheme - getPaddingTop() - PanelMetrics.panelBottomOffset;
        viewHeight -= getBatteryBarHeight();// 扣除显示电池条的高度

        if (settings.getLayoutMode() == 0) {
            pageWidth = (availableWidth == -1) ? metrics.widthPixels
                    : availableWidth;
            contentHeight = viewHeight - 2;
        } else {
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

    /**
     * Takes line spacing and font size from settings and starts again at the strip's top;
     * previousScrollOffset keeps the old offset. lineGapVal and textFontSizeVal mirror lineSpacing
     * and textSize for the methods that read those names.
     */
    private void updateLineMetrics() {
        this.previousScrollOffset = this.scrollOffset;
        this.lineGapVal = this.lineSpacing = (int) settings.getLineSpacing();
        this.fontSize = settings.getFontSize();

        this.scrollOffset = 0;
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textFontSizeVal = this.textSize = Float.valueOf((settings.getTextSize() + 12) * density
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

    /**
     * Lets the note drawer lay out again; handleTouchEvent calls it on each release it processes.
     */
    private void relayoutText() {
        pageLayout.refreshLayout();
    }

    static int getContentHeight(TextDraw draw) {
        return draw.contentHeight;
    }

    private boolean handleBrightnessGesture(MotionEvent event) {
        if (!brightnessGesture || pageWidth > viewHeight || settings.getLayoutMode() == 0) {
            return false;
        }
        final int action = event.getAction();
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
            if (brightnessChanged) {
                return true;
            }

            int brightness = settings.getBrightness();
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
     * Rotates the three pools so the one that leaves gets the new page. Forward, [A, B, C] becomes
     * [B, C, A] with A given the page after; backward it becomes [C, A, B] with C given the page
     * before. The new middle pool is the one that already drew the neighbour.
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

    /**
     * Stores the controller's direction for this touch and tells whether a page with paragraphs
     * lies that way.
     */
    private boolean turnByTouch(float x, float y, int action) {
        turnDirection = (pageTurner.onTouch(x, y, action));
        return hasPageForTurn(this.turnDirection);
    }

    /**
     * Points nextPage at pool 0 for a backward turn (1) or pool 2 for a forward one (2), and
     * currentPage at pool 1. If drawLock is already held, by any thread, nothing changes.
     */
    private void updateCurrentPages() {
        if (!drawLock.isLocked()) {
            drawLock.lock();
            try {
                if (turnDirection == 1) {
                    nextPage = pageBitmaps[0];
                } else if (turnDirection == 2) {
                    nextPage = pageBitmaps[2];
                }
                currentPage = pageBitmaps[1];
            } catch (Exception e) {
                LogUtil.logException(e);
            } finally {
                drawLock.unlock();
            }
        }
    }

    static PageTurnController getPageTurner(TextDraw draw) {
        return draw.pageTurner;
    }

    /**
     * Direction 1 needs a page with paragraphs in slot 1, direction 2 one in slot 3; anything else
     * gives false.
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

    /**
     * Page-mode drawing without rolling. The turn effect is drawn only while a chapter-switch turn
     * runs, or while paging or a drag (hasNextChapter with canTurn) runs and canTurnPage allows
     * it; otherwise pool 1 is drawn as a still page.
     */
    private void drawPage(Canvas canvas) {
        Rect rect = PageTurnHelper.getPageRect();

        final BitmapPool page = pageBitmaps[1];

        if (page == null) {
            return;
        }

        if (settings.isCoverEnabled()) {
            // No turn pools means no turn to draw, so pool 1 is drawn at the rect, shifted by
            // toXOffset of its left inset.
            if (this.currentPage == null) {
                page.drawTo(canvas,
                        PageTurnHelper.toXOffset(rect.left), rect.top, paint);
            } else {
                // Turn type 0 draws with drawTurn, other types with drawTurnFlip; a failure stops
                // the scroller and falls back to the still page for this frame.
                if (settings.getTurnType() == 0) {
                    if (chapterSwitchState == MODE_ALT
                            || chapterSwitchState == MODE_FLIP_ALT
                            || ((paging || (this.hasNextChapter && this.canTurn)) && this.canTurnPage())) {
                        try {
                            pageTurner.setPaint(paint);
                            pageTurner.drawTurn(canvas, currentPage, nextPage, turnDirection);
                        } catch (UnsupportedOperationException e) {
                            stopScroll();
                            this.drawBookBox(canvas, rect);
                            LogUtil.logException(e);
                        } catch (Throwable e) {
                            stopScroll();
                            this.drawBookBox(canvas, rect);
                            LogUtil.logException(e);
                        }
                    } else {
                        this.drawBookBox(canvas, rect);
                    }
                } else {
                    if (chapterSwitchState == MODE_ALT
                            || chapterSwitchState == MODE_FLIP_ALT
                            || ((paging || (this.hasNextChapter && this.canTurn)) && this.canTurnPage())) {
                        try {
                            pageTurner.setPaint(paint);
                            pageTurner.drawTurnFlip(canvas, currentPage, nextPage, turnDirection);
                        } catch (UnsupportedOperationException e) {
                            try {
                                stopScroll();
                                this.drawBookBox(canvas, rect);
                                LogUtil.logException(e);
                            } catch (NullPointerException e1) {
                                LogUtils.logError(e1);
                            }
                        } catch (Throwable e) {
                            try {
                                stopScroll();
                                this.drawBookBox(canvas, rect);
                                LogUtil.logException(e);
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

    /**
     * Overlay visibility touches views, so off the main thread the update is posted.
     */
    private void refreshOnUiThread() {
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

    /**
     * Empty means no cache, no cached page in layout modes other than 1, or no paragraphs in slot
     * 2 in layout mode 1.
     */
    public boolean isPagesEmpty() {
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

    /**
     * True when nothing more is cached below the view. Layout mode 1 checks that slot 3 is empty;
     * other modes look at the page under the view's bottom edge and give false while that edge
     * falls inside a page with paragraphs (inside the last page, only before its end). An empty
     * cache outside mode 1 gives true.
     */
    public final boolean hasNextPage() {
        if (settings.getLayoutMode() == 1
                || pageCache != null && pageCache.count() != 0) {
            if (settings.getLayoutMode() == 1) {
                return (pageCache.getAt(3) == null);
            } else {
                // Example: height 1920 and scrollOffset -1000 probe -2920; with two 1500-high
                // pages that is page 1 at 1420, still inside it, so the answer is false.
                final TextDraw.PageInfo pageInfo = getPageInfo(this.scrollOffset - getHeight(), false);
                try {
                    TextPage oi = pageCache.get(pageInfo.pageIndex);
                    if (oi != null
                            && oi.getParagraphs() != null
                            && oi.getParagraphs().size() != 0
                            && pageInfo.pageIndex != pageCache.count()) {
                        return pageInfo.pageIndex == pageCache.count() - 1
                                && pageInfo.pageOffset >= oi.getDrawHeight();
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

    /**
     * Moves a popup rect toward the last touch: in layout modes other than 1 vertically, to the
     * touch y shifted by the rect's centre minus the touch's offset in its page and up a third of
     * the text size; in layout mode 1 only sideways by the page rect's inset.
     */
    public void offsetArea(Rect outRect) {
        if (ReadSettings.getInstance().getLayoutMode() != 1) {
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

    /**
     * True when nothing more is cached below, the current page has no paragraphs, or its chapter
     * has a preview.
     */
    public final boolean hasPreviewPage() {
        if (settings.getLayoutMode() == 1
                || pageCache != null && pageCache.count() != 0) {
            final boolean result = this.hasNextPage();
            TextPage currentPage = this.getCurrentPageBitmap();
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
            // Page mode only marks the notes again on the page in slot 2. Scroll mode does it on
            // every cached page; the text drawn stays.
            TextPage currentPage = pageCache.getAt(2);
            if (currentPage != null && currentPage.getRenderer() != null) {
                currentPage.refreshNoteHighlights();
            }
        } else {
            for (int i = 0; i < pageCache.count(); i++) {
                TextPage oi = pageCache.getAt(i);
                if (oi == null)
                    continue;
                if (oi.getRenderer() == null)
                    continue;
                oi.refreshNoteHighlights();
            }
        }
        // Pools redraw with text so the new note marks appear.
        redrawPages(true);
    }

    /**
     * Highlights the character being played, saving its line range as the current note and
     * recording highlightOffsetY. Returns false when not idle, for the same character twice in a
     * row, or when the paragraph is not on the scanned pages.
     */
    public boolean highlightCharAt(long paraStartPosition, int charIndex) {
        if (!isIdle()) {
            return false;
        }

        if (lastCharIndex == charIndex && this.lastParaStartPosition == paraStartPosition)
            return false;
        // In layout mode 0 on a scrollable page the strip first moves by getFirstLineOffset,
        // unless the paragraph start is -2, the value fillPlayData gives virtual paragraphs.
        if (canScrollCurrentPage() && (settings.getLayoutMode() == 0)) {
            if (paraStartPosition != -2) {
                scrollOffset -= getFirstLineOffset();
            }
        }
        this.lastCharIndex = charIndex;
        this.lastParaStartPosition = paraStartPosition;
        int pageIndex = 0;

        float offsetY = 0;
        int pageCount = 5;
        // Layout mode 0 scans the stacked pages from the strip's top; layout mode 1 scans slots 2
        // to 4 from the page rect's top. The scan stops at the first missing or empty page.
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

            if (oi == null)
                return false;

            if (!oi.hasParagraphs())
                return false;

            int size = oi.getParagraphs().size();
            for (int m = 0; m < size; m++) {
                TextParagraph paragraph = (TextParagraph) oi.getParagraphs().get(m);
                // A paragraph split over pages appears on each with the same end, and the repeat
                // is skipped; a paragraph with no lines resets the marker so the next one is not
                // skipped.
                if (paraIndex == paragraph.getEnd())
                    continue;
                paraIndex = paragraph.getEnd();
                if (paragraph.getLineCount() == 0) {
                    paraIndex = -1;
                }

                if (paragraph.getStart() == paraStartPosition) {
                    if (paragraph.isEmpty2()) {
                        continue;
                    }

                    // A character index beyond the paragraph's text ends the search.
                    int indexEnd = paragraph.getData().length();
                    if (charIndex > indexEnd)
                        return false;

                    if (settings.getLayoutMode() == 0) {
                        offsetY += getLineOffset(k);
                    }

                    // getLineOffsets gives a two-entry region around the character, -1 at either
                    // end meaning the paragraph's own start or end; that range becomes the current
                    // note, saved under the paragraph's chapter.
                    int[] region = paragraph.getLineOffsets(charIndex);
                    if (region != null && region.length == 2) {
                        long start = region[0] == -1 ? paragraph.getStart() : paragraph.getOffsetAt(region[0], false);
                        long end = region[1] == -1 ? paragraph.getEnd() : paragraph.getOffsetAt(region[1] + 1, false);
                        BookNoteBean note = BookManager.getCurrentNote();
                        if (note == null) {
                            note = new BookNoteBean();
                        }
                        note.setStart(start);
                        note.setEnd(end);
                        note.setBookId(settings.getBookId());
                        BookManager.saveNote(note, paragraph.getChapterInfo() == null ? null : paragraph.getChapterInfo().getChapterId());
                    }
                    // highlightOffsetY is the running page top plus the y of the character's line.
                    this.highlightOffsetY = offsetY + oi.getYForLine(paraStartPosition,
                            paragraph.getLineIndexAt(charIndex), settings.getParagraphSpacing(),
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

    /**
     * Clears each pool, then lets overlay visibility catch up.
     */
    public void resetPageBitmaps() {
        BitmapPool[] pageBitmaps = this.pageBitmaps;
        for (BitmapPool bitmapPool : pageBitmaps) {
            bitmapPool.clear();
        }
        updateAttachViewVisibility();
    }

    /**
     * Moves every page one slot later: slot 4's page is released, slots are copied from the top
     * down so none is overwritten before it moves, and slot 0 is left empty. Rotation gives pool 0
     * the page now in slot 1, then overlays are placed and listeners hear 1.
     */
    public void shiftPagesBackward() {
        TextPage lastPage = pageCache.getAt(4);
        if (lastPage != null) {
            releasePage(lastPage);
        }
        pageCache.setAt(null, 4);
        for (int i = 4; i > 0; i--) {
            TextPage previous = pageCache.getAt(i - 1);
            pageCache.setAt(previous, i);
        }
        pageCache.setAt(null, 0);
        shiftPageBitmaps(false, pageCache.getAt(1));
        layoutPageViews();
        notifyPageSwitched(1);
    }

    public boolean hasCurrentNote() {
        return isIdle() && BookManager.getCurrentNote() != null;
    }

    /**
     * Stops the pending overlay and page-switch runnables before freeing the pools and the draw
     * executor, so neither runs against released buffers. attachViewPool is dropped, so later
     * releases only remove overlays.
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

    public void redraw() {
        redrawPages(false);
    }

    /**
     * Mirror of shiftPagesBackward: slot 0's page is released (clearing headPageLoaded), slots are
     * copied from the bottom up, slot 4 empties, pool 2 gets slot 3's page, and listeners hear 2.
     */
    public void shiftPagesForward() {
        TextPage firstPage = pageCache.getAt(0);
        if (firstPage != null) {
            this.headPageLoaded = false;
            releasePage(firstPage);
        }
        pageCache.setAt(null, 0);
        for (int i = 0; i < 4; i++) {
            TextPage following = pageCache.getAt(i + 1);
            pageCache.setAt(following, i);
        }
        pageCache.setAt(null, 4);
        shiftPageBitmaps(true, pageCache.getAt(3));
        layoutPageViews();
        notifyPageSwitched(2);
    }


    private static final int LONG_DELAY = 5000;
    public static int MODE_DEFAULT = 1;
    private int pageIndex;
    private boolean nextPending;
    private boolean turnAnimating = false;
    private boolean brightnessShow = false;
    private boolean prepared = false;
//上次点击时间
    private boolean brightnessAdjusting = false;
    private boolean dirty2 = false;
    private long lastActionTime2;
    private NoteDrawer.LayoutCallback layoutCallback;

    /**
     * Whether y hits text. Page mode 1 checks slot 2's vertical range first; other modes find the
     * page under y as dispatchTouchAction does, use the previous page for an empty one, and give
     * it the view y.
     */
    public boolean hitTestText(float y) {
        if (pageCache == null)
            return false;

        if (settings.getPageMode() == 1) {

            TextPage page = pageCache.getSlot(2);

            return (page != null && !(y < page.getStartY())
                    && !(y > page.getEndY())) ? page.isPointInParagraph(y) : false;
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

            return page.isPointInParagraph(y);
        }
    }

    /**
     * Cancels the executor's timeout, then recycles each pool's bitmaps.
     */
    public void recycleBitmaps2() {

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

    /**
     * lastCharIndex -1 makes the next highlightCharAt call run even for the same character.
     */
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

    /**
     * Stops handleVerticalMove from asking for refreshes at the strip's ends until resetTurnState
     * runs.
     */
    public void suspendDrawing() {
        chapterJumpEnabled = false;
    }

    public boolean hasPendingPages() {
        return (animating) ? false
                : (pageCache != null && pageCache.size() > 0) ? true : false;
    }

    /**
     * firstLayout false makes onLongPress ignore presses; enableInput sets it back.
     */
    public void disableInput() {
        firstLayout = false;
    }

    public boolean hasPages() {
        return pageCache != null && pageCache.size() > 0;
    }

    /**
     * Set through setJumping; while true, touches, taps, flings and turns send -8 and do nothing
     * else.
     */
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

    /**
     * The argument is not used: true while brightnessGesture is set and the configuration is
     * landscape (orientation 2).
     */
    public boolean isLandscape(float x) {
        return brightnessGesture && getResources().getConfiguration().orientation == 2;
    }

    public void enableInput() {
        firstLayout = true;
    }

    public boolean isUpdating() {
        return isLongPressed;
    }

    /**
     * No effect while turnAnimating; otherwise clears paging and interception, stops the turn
     * scroller, refreshes overlays and redraws.
     */
    public void cancelTurn() {
        // 取消翻页
        if (!turnAnimating) {
            paging = false;
            interceptTouch = false;
            scroller.forceFinished(true);
            refreshOnUiThread();
            refreshView();
        }
    }

    /**
     * Returns brightnessChanged.
     */
    public boolean isLongPressing() {
        return this.brightnessChanged;
    }

    public boolean turnPageDefault() {
        return turnPage(false);
    }

    /**
     * Page mode 1 always answers slot 2 at offset 0; other modes locate absOffset in the strip.
     */
    public final void getCurrentPageInfo(PageInfo pageInfo, float absOffset) {
        if (ReadSettings.getInstance().getPageMode() == 1) {
            pageInfo.pageIndex = 2;
            pageInfo.pageOffset = 0;
        } else {
            locatePage(pageInfo, absOffset, false);
        }
    }

    public boolean isPaused() {
        return animating;
    }

    /**
     * Turns one page back. The gates run in order: jump, menu, setting panel, pending menu toggle,
     * pending toolbar toggle, each consuming the call. Returns true in every case, whether or not
     * a page turned.
     */
    public boolean turnPage(boolean manual) {

        if (isBlocked()) {
            if (handler != null)
                handler.sendEmptyMessage(-8);
            return true;
        }
        if (menuShowing) {
            if (handler != null)
                handler.sendEmptyMessage(-2);
            return true;
        }
        if (settingPanelShowing) {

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

            // With animation the controller is first primed as if a finger had dragged from its
            // start point (turnPageAnimated or turnPageInstant by effect); only an accepted
            // startPageTurn sets paging and starts the scroller.
            if (settings.isAnimationEnabled()) {
                if (settings.getPageTurnEffect() == 0) {
                    turnPageAnimated(1);

                    if(startPageTurn(manual)) {
                        paging = true;
                        startPageTurnAnimation(1);
                    }
                } else {
                    turnPageInstant(1);
                    if (startPageTurn(manual)) {
                        paging = true;
                        startTurnAnimation(1);
                    }
                }
            } else {//不需要动画
                // isPreloading is true only while the silent turn runs.
                isPreloading = true;
                turnPageSilently();
                isPreloading = false;
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return true;

    }

    public boolean isRollingFlag() {
        return this.menuShowing;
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

    /**
     * Starts a backward turn; false when nothing can turn. Each call pushes the history handler's
     * message 0 back to one second from now.
     */
    public boolean startPageTurn(boolean switchChapter) throws IOException {
        if (pageCache == null || pageCache.size() == 0) {
            return false;
        }
        if (animHandler != null) {
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // Page mode 1 needs paragraphs in slot 1; without them, a dirty slot 2 asks for a page
        // switch. A turn already running (paging, animating, turnAnimating) is refused.
        if (settings.getPageMode() == 1) {
            TextPage pageBitmap = pageCache.getSlot(1);

            if (pageBitmap == null || pageBitmap.getParagraphs() == null || pageBitmap.getParagraphs().size() <= 0) {
                pageBitmap = pageCache.get(2);

                if (pageBitmap != null && pageBitmap.isDirty) {
                    postPageSwitch(switchChapter);
                }

                return false;
            }

            if (paging || animating || turnAnimating) {
                return false;
            }

            callbackRunnable.start(-1);

        } else {
            // In other modes the strip's top (offset 0 or above) has nothing before it, so a page
            // switch is asked for instead.
            if (scrollOffset >= 0) {
                postPageSwitch(switchChapter);
                return false;
            }
            callbackRunnable.start(-1);
        }
        return true;
    }

    /**
     * Matches by identity, not equals; -1 when the page is not cached.
     */
    int indexOfPage(TextPage page) {
        for (int i = 0; i < pageCache.size(); i++) {
            if (pageCache.get(i) == page) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True when the page found at scrollOffset has no paragraphs, is the last page in page mode 1,
     * or lies past BookManager's current position: its chapter index is higher, or equal and the
     * current note's offset is at or past the page's last end offset. False without an idle
     * current note.
     */
    public boolean isChapterEnd() {
        if (!hasCurrentNote() || BookManager.getCurrent() == null) {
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

        if (!page.hasParagraphs()) {
            return true;
        }

        BookChapterInfo chapter = page.chapterInfo;

        if (chapter == null) {
            return false;
        }

        if (ReadSettings.getInstance().getPageMode() == 1 && page.nextPage == null) {
            return true;
        }

        long endOffset = page.getLastEndOffset();

        if (endOffset <= 0) {
            return false;
        }

        return (BookManager.getCurrent().chapterIndex == chapter.chapterIndex && noteBean
                .getOffset() >= endOffset)
                || BookManager.getCurrent().chapterIndex < chapter.chapterIndex;
    }

    /**
     * Same formula as applyTextPaint, based on getFontSizeLevel.
     */
    public void updateTextSize() {

        int margin = 12;
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textSize = Float.valueOf(0.5f + (settings.getFontSizeLevel() + margin) * scale)
                .intValue();
        paint.setTextSize(this.textSize);
    }

    /**
     * Page mode 1: true while slot 3 is missing, empty or dirty. Other modes: true only with an
     * empty cache.
     */
    public boolean hasNextChapter() {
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

            return (page != null && !(y < page.getStartY())
                    && !(y > page.getEndY())) ? page.canHandleTouch(y) : false;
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

            return page.canHandleTouch(pageInfo.pageOffset);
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
        // Page mode 1 uses slot 2's start offset.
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
            if (page.getParagraphs().size() == 0) {
                // A page with no paragraphs takes the last line of the previous page's last
                // paragraph; failures are only logged.
                TextParagraph paragraph = (TextParagraph) pageCache.get(index - 1).getParagraphs().getLast();
                offsets[0] = paragraph.getCharOffset(paragraph.getLineCount() - 1);

            } else {
                TextPage.ParaInfo lineToPara = page.findParaInfo(pageInfo.pageOffset, settings.getParagraphSpacing(), textSize + lineSpacing);

                offsets[0] = ((TextParagraph) page.getParagraphs()
                        .get(lineToPara.paraIndex))
                        .getLineLocation(lineToPara.lineIndex);

            }
            // offsets[1] is the chapter's file size, or 10000 when the page has no chapter info.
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
        if (this.lastDrawIndex != 0) {
            scrollTo(0, 0);
            this.lastDrawIndex = 0;
        }
        scrollOffset = 0;
        updateLineMetrics();
    }

    public void getPageOffsets(long[] offsets) {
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
        return paging;
    }

    @Override
    public TextPage getCurrentPageBitmap() {
        return PageHelper.getPage(this);
    }

    /**
     * Page mode 1 reads slot 2 only; other modes join the pages drawPageBitmaps marked in screen.
     */
    public StringBuilder getNoteText(BookNoteBean noteBean) {
        StringBuilder outText = new StringBuilder();
        if (ReadSettings.getInstance().getPageMode() == 1) {
            TextPage currPage = pageCache.getSlot(2);
            StringBuilder pageBuilder = getNoteText(currPage, noteBean);
            if (pageBuilder != null) {
                outText.append(pageBuilder.toString());
            }
        } else {
            int count = pageCache.size();

            for (int i = 0; i < count; i++) {
                TextPage page = pageCache.get(i);
                if (page == null || !page.isInScreen()) {
                    continue;
                }

                StringBuilder pageBuilder = getNoteText(page, noteBean);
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
            paragraph = findNoteParagraph(page, noteBean);

        } else {
            for (int i = 0; i < pageCache.size(); i++) {
                TextPage page = pageCache.get(i);

                if (page == null) {
                    continue;
                }

                paragraph = findNoteParagraph(page, noteBean);

                if (paragraph != null) {
                    break;
                }
            }
        }
        return paragraph;
    }

    public boolean isPrepared() {
        return playBookMode;
    }

    /**
     * Called when a page's bitmap is ready. The page is marked, but during paging, a drag or
     * interception nothing else happens.
     */
    @Override
    public void onPageBitmapReady(TextPage bitmap) {
        if (bitmap == null || pageCache == null || pageCache.size() == 0) {
            return;
        }

        bitmap.setHasBitmap(true);

        if (paging || this.canTurn || interceptTouch) {
            return;
        }

        // A single cached page also brings the overlays back.
        if (pageCache.size() == 1) {
            refreshOnUiThread();
        }

        // Redraws only when the page is bound to a pool, pool 1 alone in page mode 1.
        if (ReadSettings.getInstance().getPageMode() != 1) {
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

        // Message 3327 goes out only the first time: brightnessAdjusting is set here and never
        // cleared in this class.
        if (!brightnessAdjusting) {
            brightnessAdjusting = true;
            handler.sendEmptyMessage(3327);
        }
    }

    /**
     * 获取翻页方向: 1 或 2 为翻页方向, 0 为不翻页
     */
    public int calcTurnDirection(float currentX, float downX, int turnWay) {
        // Drags longer than a 24th of the width (or SWIPE_THRESHOLD against the previous
        // direction) decide first; then taps pick by half of the width, and with other turnWay
        // values by swipe and then thirds of downX. Example: width 1080, turnWay 2, downX 600,
        // currentX 500: offset 100 > 45, so 2.
        int width = getWidth();
        float offset = downX - currentX;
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

        int threshold = PageTurnHelper.SWIPE_THRESHOLD;
        if (offset < -threshold) {
            return 1;
        }

        if (offset > threshold) {
            return 2;
        }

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
        return this.popWndShowing;
    }

    /**
     * Advances running animations once per frame. Without rolling, page mode 1 with animation
     * feeds the scroller to the controller (updateFlip for effect 0, updateSlide otherwise); with
     * rolling, drawPageBitmap feeds updateRolling.
     */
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

                            // A chapter switch acts once the turn passes a third of its x
                            // distance: MODE_ALT stops scrolling, MODE_FLIP_ALT schedules a page
                            // switch, and both move on to MODE_SCROLL_ALT so this happens once.
                            if (x <= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_ALT) {

                                stopAllScroll();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            } else if (x >= scroller.getFinalX() / 3
                                    && chapterSwitchState == MODE_FLIP_ALT) {

                                schedulePageSwitch();
                                chapterSwitchState = MODE_SCROLL_ALT;
                            }

                            // Reaching the end point aborts the scroller so isFinished is true in
                            // this same frame; then the turn flags clear and overlays are
                            // refreshed.
                            if (x == scroller.getFinalX() && y == scroller.getFinalY()) {
                                scroller.abortAnimation();
                            }

                            if (scroller.isFinished()) {
                                turnAnimating = false;
                                paging = false;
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
                                paging = false;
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

            // With rolling, MODE_ALT acts at two thirds of the roll's y distance.
            if (offsetY >= drawPageBitmap.getFinalY() / 3 * 2 && chapterSwitchState == MODE_ALT) {

                stopAllScroll();
                chapterSwitchState = MODE_SCROLL_ALT;
            }

            // 滚动结束后复位状态
            if (offsetY == drawPageBitmap.getFinalY()) {
                paging = false;
                rollingCurrentY = 0;

                pageTurner.updateRolling(0, 0);

                turnAnimating = false;

                // At the roll's end the next page is requested. If it is accepted and
                // isPreviewNeeded() is false, the roll stops with the turn pools cleared; if it is
                // true, handlePendingEvents starts the next roll, so rolling carries on page after
                // page.
                if (requestNextPage(false)) {
                    if (!isPreviewNeeded()) {
                        resetPageCache();
                        paging = false;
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

    /**
     * Line head of slot 2 for index y; any failure gives 0.
     */
    public int getLineOffset(int y) {

        if (pageCache == null) return 0;

        try {
            return pageCache.getSlot(2).findLineHead(y);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    private int screenHeightVal = -1;
    private ReadSettings readSettings;
    private PageSwitchListener callback;
    private int lineGapVal, textFontSizeVal;
    private String paseBitPath;
    private boolean mIsSelectingText = false;
    private BookNoteBean mSelectBean = null;
    private boolean mNoteRefresh = false;
    private boolean mIsChapterEnd = false;
    private BaseNoteDrawLayout.NoteLayoutResult mNoteListener;
    BitmapPool pageTurtor[];
    private WaterMarkPaintHelper bookWaterMarkView;
    private BaseNoteDrawLayout mNoteRelativeLayout = new BaseNoteDrawLayout();
    private int availabaleHeight = -1;
    private float offsetY = 0.0f;
    private Handler mHandler = null;
    private final byte[] mInitionLock = new byte[0];
    private long mAnimFnishTime;
    private Runnable mAutoRunnable;
    private int mTouchMode;
    private boolean mLayoutPending;
    private int mDrawFlags;
    private long mLastDrawTime;

    public interface OnPositionListener {
        void onPosition(int first, int second);
    }

    public boolean isNoteActive() {
        return mNoteRefresh;
    }

    /**
     * Places a freshly laid-out page beside prePage, or in slot 2 when prePage is null; returns
     * false and releases the page when it cannot be placed.
     */
    @Override
    public boolean switchPage(TextPage prePage, TextPage pageBitmap, boolean scrollForward) {
        if (pageBitmap == null)
            return false;
        if (pageCache == null) {
            showPage(pageBitmap);
            return false;
        }
        // A page with no neighbour starts a new row, so the old cache is released.
        if (prePage == null && pageCache.size() > 0)
            releaseCache();
        if (prePage != null) {
            // A neighbour with pageId 0, or one no longer in any slot, means the page belongs to a
            // row that is gone; it is dropped.
            if (prePage.pageId == 0) {
                showPage(pageBitmap);
                return false;
            }
            boolean isPre2Cur = false;
            if (pageCache.size() == 0 ) {
                isPre2Cur = false;
            } else {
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
        boolean isEmpty = pageCache.count() == 0;
        int toPos = -1;
        // Forward, the page goes right after a neighbour in slot 2 or 3; backward, right before
        // one in slot 2 or 1. Example: a neighbour in slot 3 going forward gives slot 4, while one
        // in slot 4 gives no place.
        if (prePage == null) {
            toPos = 2;
        } else {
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
        // With no place, the slot contents are reported and the page is dropped.
        if (toPos==-1) {
            reportTypesetError(prePage, pageBitmap, "LR",scrollForward);
            showPage(pageBitmap);
            return false;
        }
        // The page already in the target slot, if any, is released.
        TextPage old = pageCache.getPage(toPos);
        pageCache.put(pageBitmap, toPos);
        showPage(old);
        // In the scroll mode a page put before the others pushes them down by its height, so the
        // offsets move with them and the content on screen stays where it is.
        if (!scrollForward && readSettings.getReadMode() == 0) {
            scrollOffset -= pageBitmap.getDrawHeight();
            orientation = (int) (orientation - pageBitmap.getDrawHeight());
        }
        // Slots 1 to 3 are drawn by pools 0 to 2; pageTurtor is the pageBitmaps array.
        if (toPos<4&&toPos>0) {
            pageTurtor[toPos-1].setPage(pageBitmap);
        }
        if (callback != null && toPos==2) {
            callback.onPageSwitched(0);
        }
        // Pages are chained both ways and numbered from the neighbour: a page placed before one
        // numbered 5 gets 4, and a page with no neighbour gets 0.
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
        // The page then gets this view for redraws, an overlay, a deferred overlay layout and its
        // visibility; mHandler hears 3328 when the cache was empty before.
        pageBitmap.setInvalidate(this);
        attachPageView(pageBitmap);
        pageBitmap.attachViews();
        postLayoutUpdate();
        updatePageVisibility(pageBitmap);
        if (isEmpty) {
            mHandler.sendEmptyMessage(3328);
        }
        return true;
    }

    public void refreshPages() {
        postPageSwitchDelayed(false);
    }

    /**
     * Releases the page. releasePage touches views, so off the main thread it is posted with a
     * weak reference that does not keep the view alive.
     */
    @Override
    public void showPage(final TextPage b) {
        if (b == null)
            return;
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
                    textDraw.releasePage(b);
                }
            });
        }
    }

    @Override
    public PageBitmapList<TextPage> getPageBitmaps() {
        return pageCache;
    }

    /**
     * Turn mode 0 returns the page at the view top, or at its middle when centerCheck is set;
     * other modes return slot 2.
     */
    @Override
    public TextPage getCenterPage(boolean centerCheck) {
        if (pageCache == null)
            return null;
        if (readSettings.getTurnMode() == 0) {
            PageInfo pageInfo = getPageInfo(scrollOffset - (centerCheck ? getHeight() / 2 : 0),false);
            return pageCache.get(pageInfo.pageIndex);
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

    /**
     * Turn mode 0: slot of the page at the view top, the last slot when past the end; other modes:
     * 2.
     */
    public int getCurPageIndex() {
        if (readSettings.getTurnMode() == 0) {
            if (pageCache != null && pageCache.size() != 0) {
                PageInfo pageInfo = getPageInfo(scrollOffset, true);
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

    /**
     * Non-empty slots, skipping pages whose minimum Y offset is exactly -100.
     */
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

            PageInfo pageInfo = getPageInfo(scrollOffset, false);
            if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size() || pageCache.get(pageInfo.pageIndex) == null) {
                return 0;
            } else {
                if (pageCache.get(pageInfo.pageIndex).getParagraphs().size() == 0) {
                    return ((TextParagraph) pageCache.get(pageInfo.pageIndex - 1).getParagraphs().getLast()).getLineLocation(0);
                }
                TextPage.ParaInfo paraInfo = pageCache.get(pageInfo.pageIndex).findParaInfo(pageInfo.pageOffset, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal);
                return ((TextParagraph) pageCache.get(pageInfo.pageIndex).getParagraphs().get(paraInfo.paraIndex)).getLineLocation(0);
            }
        } else {
            TextPage page = pageCache.getPage(2);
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

    /**
     * Gap between the line offset findOffsetAtY gives for the view top's page offset and that
     * offset; 0 when a lookup hits null.
     */
    public float getFirstLineOffset() {
        float rel = 0;
        try {
            PageInfo pageInfo = getPageInfo(scrollOffset, true);
            TextPage page = pageCache.get(pageInfo.pageIndex);
            rel = page.findOffsetAtY(pageInfo.pageOffset, readSettings.getParagraphSpacing(), lineGapVal+textFontSizeVal, textFontSizeVal) - pageInfo.pageOffset;
        } catch (NullPointerException ex) {
            LogUtil.debug(ex);
        }
        return rel;
    }

    /**
     * Up to 30 characters from the line at the view top; an empty string when nothing is there.
     */
    public String getHeadString() {
        if (pageCache == null || pageCache.size() == 0)
            return "";
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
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
                if (text.length() > 30) {
                    return text = text.substring(0, 30);
                } else {
                    return text;
                }
            } catch (Throwable e) {
                LogUtil.error(e);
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
                // When the first paragraph gives no text and its current line is 0, the second
                // paragraph is tried.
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
                LogUtil.error(e);
            }
        }
        return "";
    }

    /**
     * Line break index of the line at the view top; an empty page uses the line before the current
     * line of the previous page's last paragraph.
     */
    public int getIndex() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
        if (pageInfo.pageIndex < 0 || pageInfo.pageIndex >= pageCache.size()) {
            return 0;
        } else {
            TextPage page = pageCache.get(pageInfo.pageIndex);
            if (page == null)
                return 0;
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
            return p.getLineBreak(paraInfo.lineIndex);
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

    /**
     * Offset of the line after the one at the view top; an empty paragraph or a last line gives
     * the paragraph's end. Turn mode 1 uses the slot 2 version.
     */
    public long getNextLineActualOffset() {
        if (readSettings.getTurnMode() == 1) {
            return getNextLineActualOffset_LR();
        }
        if (pageCache == null || pageCache.size() == 0)
            return 0l;
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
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
            // When more than one line of the first paragraph lies past its line count, the next
            // one's location; otherwise the second paragraph's line at its line count.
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

    /**
     * Line break index of the next line: in the same paragraph, else the next paragraph's first,
     * else the first paragraph of the next page; 0 when none.
     */
    public int getNextLineIndex() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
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
            if (paraInfo.lineIndex + 1 < p.getCurrentLine()) {
                return p.getLineBreak(paraInfo.lineIndex + 1);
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
                            return p.getLineBreak(0);
                        }
                    }
                }
            }
        }
        return 0;
    }

    public long getNextLineLocation() {
        try {
            return getNextLineLocationImpl();
        } catch (Throwable e) {
        }
        return 0l;
    }

    /**
     * Start offset of the paragraph at the view top; an empty paragraph gives its end.
     */
    public long getNextLineLocationImpl() {
        if (pageCache == null || pageCache.size() == 0)
            return 0;
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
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
                return pageCache.get(pageInfo.pageIndex).getParagraphStartOffset(paraInfo.paraIndex);
            }
        }
    }

    public float getNextLineOffset() {
        try {
            if (pageCache == null || pageCache.size() == 0)
                return -1;
            int pageCacheLen = pageCache.size();
            // Searches from one line height plus one pixel past the scroll position. Example:
            // scrollOffset -1500, font 40, gap 10 gives lastOffset -1551; with pages 1000 high,
            // page 0 ends at -1000 (not below), page 1 ends at -2000 (below), so the loop stops at
            // index 1 with prePageLen 1000.
            float lastOffset = scrollOffset - textFontSizeVal - lineGapVal - 1.0f;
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
            if (page.getChapterInfo() != null && page.getChapterInfo().hasPreview()) {
                rel = scrollOffset + prePageLen;
            } else {
                if (page.isLineBreakAt(-1 * (scrollOffset - lineGapVal + prePageLen), readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal)) {
                    lastOffset = lastOffset - readSettings.getParagraphSpacing();
                }
                float startY = -1*(lastOffset + prePageLen);
                rel = page.findOffsetAtY(startY, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal, textFontSizeVal) + prePageLen + scrollOffset;
                // With a line gap of 3 or less, rel grows by 4 - gap, plus 2 more for fonts of 50
                // or more. Example: gap 2 and font 50 add 4.
                if (lineGapVal <= 3) {
                    rel = rel + (4 - lineGapVal);
                    if (textFontSizeVal >= 50) {
                        rel = rel + 2;
                    }
                }
                // If the line found starts less than three quarters of a font size below the view
                // top, the search is repeated one paragraph spacing further down.
                if (rel < (textFontSizeVal * 3 / 4)) {
                    startY = -1* (lastOffset - readSettings.getParagraphSpacing() + prePageLen);
                    rel = prePageLen + page.findOffsetAtY(startY, readSettings.getParagraphSpacing(), textFontSizeVal + lineGapVal, textFontSizeVal) + scrollOffset;
                }
            }
            // A negative result falls back to one font size.
            if (rel < 0) {
                rel = this.textFontSizeVal;
            }
            return rel;
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return -1;
    }

    public float getNoteEndY() {
        return mNoteRelativeLayout.getEndY();
    }

    public float getNoteStartY() {
        return mNoteRelativeLayout.getStartY();
    }

    /**
     * Turn mode 1 has no top padding; other modes use PanelMetrics.topPadding. Every view-to-strip
     * mapping in this class uses this value rather than the View's own padding.
     */
    @Override
    public int getPaddingTop() {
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
            return bb.getChapterInfo();
        } catch (Throwable e) {
        }
        return null;
    }

    public BookChapterInfo getReadChapterInfoUD() {
        if (pageCache == null || pageCache.size() == 0)
            return null;
        PageInfo pageInfo = getPageInfo(scrollOffset, true);
        int preTextBitmap = pageInfo.pageIndex;
        try {
            return pageCache.get(preTextBitmap).getChapterInfo();
        } catch (Throwable ex) {
            LogUtil.debug(ex);
        }
        return null;
    }

    /**
     * Start offset of the paragraph at the view top (the last slot when past the end); an empty
     * page uses the previous page's last paragraph.
     */
    public long getReadLocation() {
        if (pageCache != null && pageCache.size() != 0) {
            PageInfo pageInfo = getPageInfo(scrollOffset, true);
            int preTextBitmap = pageInfo.pageIndex;
            TextPage page = pageCache.get(preTextBitmap);
            try {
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
    private static final int INVALID_INDEX = -1;
    private Scroller rollingScroller;
    private PanelState panelState;
    private Rect touchRect;
    private PageBitmapHolder.PageBitmapCallBack pageProviderCallback;
    private float touchDownY = 0.0F;
    private boolean canTurnPage = true;
    private boolean pendingLayout = false;
    private boolean noteSelecting = false;
    private boolean menuVisible = false;
    private float touchUpY;
    private int rollingStep;
    private Runnable pendingTask;
    private Runnable delayedTask;
    private NoteDrawer.Callback noteDrawerCallback;

    /**
     * First paragraph start of the furthest filled of slots 4, 3 and 2; -1 when none is filled or
     * a lookup fails.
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
     * Reading progress: the current character offset over the file size, capped at 1. A size of 0
     * or less becomes Integer.MAX_VALUE, so the result is near 0. Example: 2500 of 10000 gives
     * 0.25.
     */
    public float getShowPercent() {
        try {
            long[] end = new long[2];
            getCurrentCharOffsets(end);
            float offset = end[0];
            if (end[1] <= 0) {
                end[1] = Integer.MAX_VALUE;
            }
            return Math.min(1.0F, offset / end[1]);
        } catch (Exception e) {
            LogUtil.d(e);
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
        return findNoteParagraph(BookManager.getCurrentNote());
    }

    /**
     * Releases every page and empties the cache, returns the strip and the turn target to 0, then
     * releases the pools. Runs on the main thread because releasePage removes views.
     */
    @Override
    @MainThread
    public void releaseCache() {
        PageBitmapList<TextPage> pageCache = this.pageCache;
        if (pageCache == null) {
            return;
        }
        if (pageCache != null) {
            for (int slot = 0; slot < 5; slot++) {
                TextPage pageBitmap = this.pageCache.getSlot(slot);
                if (pageBitmap != null) {
                    releasePage(pageBitmap);
                }
            }
            this.pageCache.clear();
            scrollOffset = 0;
            orientation = 0;
        }
        BitmapPool[] pageBitmaps = this.pageBitmaps;
        for (BitmapPool holder : pageBitmaps) {
            if (holder != null) {
                holder.release();
            }
        }
    }

    public long getCharOffset(float startX, float endX, float startY, float endY) {
        return pageLayout.findOffset(startX, endX, startY, endY);
    }

    /**
     * True while no turn is paging, no fling is intercepting and no drag is under way.
     */
    public boolean isIdle() {
        return paging == false && interceptTouch == false && canTurn == false;
    }

    public void stopStateBarAnimation() {
        Ad9085Paragraph image = findVisibleImageBlock();
        if (image != null) {
            image.stopAnimation();
        }
    }

    public float getAdjustedY(float y) {
        return pageLayout.adjustY(y);
    }

    /**
     * Marks a finished-draw notice as due: the next onDraw outside paging posts message 0 to
     * cacheHandler.
     */
    public void requestRedraw() {
        drawing = true;
    }

    public boolean isTurnEnabled() {
        return canTurn;
    }

    /**
     * True when the view top is past the cached pages, on the last page when it has no paragraphs,
     * or on a page whose chapter has a preview. An empty cache in read modes other than 1 also
     * gives true.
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
                ret = pb.getChapterInfo() != null && pb.getChapterInfo().hasPreview();
            }

            return ret;
        } catch (NullPointerException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Maps a view y to a strip offset for locatePage, as dispatchTouchAction does.
     */
    protected final PageInfo getPageInfoAt(float y) {
        if (scrollOffset <= 0) {
            return getPageInfo(scrollOffset - y + getPaddingTop(), false);
        }

        return getPageInfo(scrollOffset + y - getPaddingTop(), false);
    }

    public boolean isCoverMode() {
        return waiting;
    }

    /**
     * Snaps the strip to the start of the page after the one at the view top, but only when that
     * moves it up. Example: 1000-high pages and scrollOffset -1500: page 1 is at the top and the
     * next starts at -2000, so the strip moves there, is redrawn and listeners hear 2.
     */
    public boolean rebound() {
        // 回弹
        boolean ret = false;
        PageInfo po = new PageInfo();
        locatePage(po, scrollOffset, false);
        final int num = pageCache.size();
        float offset = 0.0F;
        for (int i = 0; i < num; i++) {
            if (i <= po.pageIndex)
                offset -= pageCache.get(i)
                        .getDrawHeight();
        }
        offset = clampScrollOffset(offset);
        if (offset < scrollOffset) {
            scrollOffset = offset;
            redrawPages(true);
            notifyPageSwitched(2);
            ret = true;
        }
        return ret;
    }

    /**
     * Keeps the roll offset 10 px inside the height stored in lastDrawIndex; for heights under 20
     * the upper bound wins.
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
        try {
            pageTurning = false;
            paging = false;
            // Only a running scroller is aborted and redrawn; the controller is told the animation
            // ended in every case.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                requestRedraw();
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

    /**
     * Fills playData with up to 256 characters of text from the reading point on, paragraph by
     * paragraph; returns whether anything was added.
     */
    public boolean fillPlayData(PlayData playData) {
        if (playData == null || pageCache == null
                || settings.getReadMode() != 1
                && pageCache.size() == 0) {
            return false;
        }

        long startOffset; // 播放起始位置，小于该位置的段落不需要播放
        int start;
        int startPageIndex;

        // With no data yet the start comes from the page: in read mode 0 the line one pixel below
        // the view top, in mode 1 slot 2's first paragraph at its line count, with -2 as start
        // offset for virtual paragraphs. Otherwise it resumes where the last chunk ended.
        if (!playData.hasData()) {
            // 首次播放，从第一屏开始生成播放数据
            if (settings.getReadMode() == 0) {
                PageInfo wordOffset = getPageInfo(scrollOffset - 1,
                        true);
                startPageIndex = wordOffset.pageIndex;
                try {
                    TextPage pb = pageCache
                            .get(wordOffset.pageIndex);
                    // 当前页面的段落
                    TextPage.ParaInfo po = pb.findParaInfo(
                            wordOffset.pageOffset,
                            settings.getParagraphSpacing(),
                            textSize
                                    + lineSpacing);
                    TextParagraph p = pageCache
                            .get(wordOffset.pageIndex)
                            .getParagraphs().get(po.paraIndex);
                    startOffset = p.isVirtual() ? -2 : p.getStart();
                    start = p.getLineBreak(po.lineIndex);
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
                        .get(0).getLineBreak(p.getLineCount());
                startPageIndex = 0;
            }
        } else {
            startOffset = playData.getStartOffset();
            start = playData.getStartIndex();
            playData.reset();
            startPageIndex = 0;
        }

        int endPageIndex;
        // Read mode 1 scans slots 2 to 4; read mode 0 scans the stacked pages from the start page.
        if (settings.getReadMode() == 0) {
            endPageIndex = pageCache.size();
        } else {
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

            // A missing or empty page, or one in a preview chapter, ends the scan.
            if (pb == null || !pb.hasParagraphs()
                    || pb.getChapterInfo().hasPreview()) {
                break;
            }

            int num = pb.getParagraphs().size();
            for (int i = 0; ret == 0 && i < num; i++) {
                TextParagraph p = pb.getParagraphs().get(i);
                // Only text-type paragraphs are played.
                if (p.getPageInfo() == null
                        || p.getPageInfo().type != ChapterData.TYPE_TEXT) {
                    continue;
                }

                int ps = 0; // 当前页不需要播放的部分
                // With repeat-last-line in read mode 1, the first paragraph of a later page that
                // continues the last paragraph of the previous page skips one line (ps = 1).
                if (settings.getReadMode() == 1
                        && settings.isRepeatLastLine() && j != startPageIndex
                        && i == 0
                        && lastLineStart == p.getStart()
                        && (lastLineEnd - 1 == p.getStartLineIndex() || lastLineEnd == -1)) {
                    ps = 1;
                }
                long pos = p.isVirtual() ? -2 : p.getStart();
                if (pos < startOffset
                        || p.getData().indexOf("\u001e") != -1
                        || p.getCurrentLine() - p.getLineCount() <= ps) {
                    continue;
                }

                if (i == num - 1) {
                    lastLineStart = p.getStart();
                    lastLineEnd = p.getEndLineIndex();
                }
                // start -1 means begin at this paragraph's first line on the page.
                if (start == -1) {
                    start = p.getLineBreak(p.getStartLineIndex() + ps);
                }
                // A paragraph whose part on this page ends at or before start is done.
                if (p.getEndLineIndex() != -1
                        && start >= p.getLineBreak(p.getEndLineIndex())) {
                    continue;
                }
                int end = -1;
                // 每次最多生成 256 个字符的播放数据
                if ((p.getEndLineIndex() == -1 ? p.getData().length() : p.getLineBreak(p.getEndLineIndex())) - start + playLen > 256) {
                    end = 256 + start - playLen;
                    int end1 = p.getLineOffsets(end)[0];
                    if (end1 > start) {
                        end = end1;
                    }
                    ret = 1;
                } else {
                    if (p.getEndLineIndex() == -1) {
                        end = p.getData().length();
                    } else {
                        end = p.getLineBreak(p.getEndLineIndex());
                    }
                }

                playLen += end - start;
                if (start < end) {
                    // An out-of-range start or end falls back to the whole text except its last
                    // character.
                    if (start < 0 || end > p.getData().length()) {
                        end = p.getData().length() - 1;
                        start = 0;
                    }
                    playData.add(p.isVirtual() ? -2
                            : p.getStart(), p.getData()
                            .substring(start,
                                    end), start, end);
                }
                // Later paragraphs start from their first line.
                start = -1;
            }
        }
        return playData.hasData();
    }

    /**
     * Primes a curl without a finger: down, direction, move, pool choice and up, all at the
     * controller's start point for the turn.
     */
    public void turnPageAnimated(int turn) {
        stopScroll();
        PageTurnController turner = pageTurner;
        if (turner == null) {
            return;
        }
        isPreloading = false;

        PointF po = turner.getStartPoint(turn);
        pageTurner.touchDown(po.x, po.y, false);

        lastMenuState = turn;
        pageTurner.setDirection(turn);
        pageTurner.touchMove(po.x, po.y, false);
        updateCurrentPages();
        pageTurner.touchUp(po.x, po.y, false);
    }

    /**
     * One step of auto scroll; true to keep going. At the end, or when handleVerticalMove takes
     * the step, it returns false.
     */
    public boolean autoScrollBy(float moveDistanceY) {
        LogUtil.d("auto scroll moving:" + moveDistanceY);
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

        PointF po = pageTurner.getInstantStartPoint(turn);
        pageTurner.instantDown(po.x, po.y);

        lastMenuState = turn;
        pageTurner.setDirection(turn);
        pageTurner.instantMove(po.x, po.y);
        updateCurrentPages();
        pageTurner.instantUp(po.x, po.y);
    }

    /**
     * Returning true lets gestureDetector go on to its scroll, fling and long-press callbacks; a
     * down while a fling intercepts cancels the turn.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (interceptTouch) {
            cancelTurn();
            paging = false;
        }
        return true;
    }

    /**
     * Draw order: background, pages, selection, notes, cursors, the bar backgrounds in read mode
     * 0, then the watermark on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PageBackground.getInstance().drawFullBackground(canvas);
        // Returns after the background only when pageCache is null and no chapter-switch turn
        // holds both pools.
        if ((chapterSwitchState != MODE_ALT
                && chapterSwitchState != MODE_FLIP_ALT
                || currentPage == null || nextPage == null)
                && pageCache == null) {
            return;
        }

        // Read mode 0 draws the stacked strip; other modes draw the turn view, or the roll when
        // rolling is on.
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
                LogUtil.d(e);
            }
        }

        // 划线和底线
        if (hasCurrentNote()) {
            try {
                if (settings.getReadMode() == 0)
                    pageLayout.drawNotes(canvas, getPaddingTop(),
                            viewHeight);
                else
                    pageLayout.drawPageSelection(canvas);
            } catch (Throwable e) {
                LogUtil.d(e);
            }
        }

        if (isChapterReady()) {
            // 划词
            try {
                pageLayout.drawCursors(canvas);
            } catch (Throwable e) {
                LogUtil.d(e);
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

        canTurnPage = true;

        // A requested draw notice goes out 50 ms after the latest draw outside paging, replacing
        // any earlier one; drawing stays set while no cacheHandler is attached.
        if (drawing && !paging) {
            Handler cache = cacheHandler;
            if (cache != null) {
                cache.removeMessages(0);
                cacheHandler.sendEmptyMessageDelayed(0, 50);
                drawing = false;
            }
        }

        // 再画水印
        WaterMarkPaintHelper state = drawState;
        if (state != null) {
            state.draw(canvas);
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Blocked, menuShowing and settingPanelShowing are checked in this order. Each one sends
        // its code (-8, -2, -12) and consumes the fling.
        if (isBlocked()) {
            if (handler != null)
                handler.sendEmptyMessage(-8);
            return true;
        }
        if (menuShowing) {
            if (handler != null)
                handler.sendEmptyMessage(-2);
            return true;
        }
        if (settingPanelShowing) {
            if (handler != null)
                handler.sendEmptyMessage(-12);
            return true;
        }

        if (isChapterReady() || popWndShowing) {
            return true;
        }
        if (waiting) {
            return true;
        }

        // From here the fling marks interception, which keeps isIdle false until a down or
        // cancelTurn clears it.
        interceptTouch = true;
        refreshOnUiThread();

        if (settings.getReadMode() != 0) {
            return false;
        }

        if (getPendingFlag) {
            toggleMenu();
        }
        if (hasPendingFlip) {
            toggleToolbarView();
        }

        // At the strip's ends handleVerticalMove takes the fling; otherwise DrawRunnable scrolls
        // by -velocityY, so an upward fling moves toward later text.
        if (handleVerticalMove(-velocityY, true)) {
            return true;
        }

        pageLoader.start((int) (-velocityY));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (dragging) {
            return;
        }

        // No selection on pages without chapter info or in preview chapters, when the activity
        // disables long press, or while anything else is in progress.
        TextPage curPage = getCurrentPageBitmap();
        if (curPage == null || curPage.getChapterInfo() == null) {
            return;
        }

        if (curPage.getChapterInfo().hasPreview()) {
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
        if (settingPanelShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return;
        }
        if (!firstLayout || isChapterReady() || popWndShowing || pageTurning
                || animating || paging || busy || dragging || menuShowing) {
            return;
        }
        if (canTurn && hasNextChapter) {
            return;
        }

        // Ignored within one second of lastTapTime.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTapTime < 1000) {
            return;
        }
        // The press y is kept inside the text area before the hit tests.
        float sy = event.getY();
        if (sy < getPaddingTop()) {
            sy = getPaddingTop();
        }
        if (sy > viewHeight + getPaddingTop()) {
            sy = viewHeight + getPaddingTop();
        }
        // Selection starts when the press is on neither the divider nor anything hitTestText or
        // hitTestLink accepts.
        if (!pageLayout.isOnDivider(event.getX(), sy)
                && !hitTestText(sy) && !hitTestLink(sy)) {
            try {
                pageLayout.startSelection(event);
            } catch (Throwable e) {
                LogUtil.d(e);
            }
        }
        // On the divider, it is moved to the press and note editing starts, which swallows the
        // rest of the gesture.
        if (pageLayout.isOnDivider(event.getX(),
                sy) && (!canTurn || !hasNextChapter)) {
            // 分割线
            pageLayout.moveDivider(sy);
            Message msg = new Message();
            msg.what = 100006;
            msg.obj = sy;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            noteEditing = true;
        }
    }

    /**
     * The page measurer gets the distance first, then the gesture's first scroll may go to
     * handleVerticalMove; after that overlays hide and read mode 0 scrolls the strip.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY) {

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
        } else if (menuShowing) {
            if (handler != null)
                handler.sendEmptyMessage(-2);
            return true;
        } else if (settingPanelShowing) {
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

    /**
     * Read mode 0 only; other modes handle taps on release in handleTouchEvent.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (settings.getReadMode() == 0) {
            return handleSingleTap(event);
        }

        return true;
    }

    /**
     * Height changes go at once into lastDrawIndex for clampY and the roll, restarting rolling
     * from 0; the rest of the size update is posted so it runs after layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawState != null) {
            drawState.setSize(w, h);
        }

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
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.applyViewSize(TextDraw.this, w, h);

                    if (TextDraw.getPageListener(TextDraw.this) != null) {
                        TextDraw.getPageListener(TextDraw.this).onSizeChanged2(w, h);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each new gesture resets every pool.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (BitmapPool holder : pageBitmaps) {
                if (holder != null) {
                    holder.reset();
                }
            }
        }

        final boolean ret = handleTouchEvent(event);

        // Overlays hide for the gesture and come back after release or cancel; getAction() is not
        // masked here, so other fingers' downs and ups leave them as they are.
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

    /**
     * In read mode 0 a mostly vertical trackball move scrolls 15 px per unit.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (isChapterReady() || popWndShowing) {
            return true;
        }
        if (!actionEnabled) {
            return super.onTrackballEvent(event);
        }
        if (waiting) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE
                && settings.getReadMode() == 0
                && !animating && !menuShowing) {
            if (Math.abs(event.getY()) > Math.abs(event.getX())) {
                moveByDistance(event.getY() * 15);
            }
        }

        return super.onTrackballEvent(event);
    }

    public boolean requestNextPageAuto() {
        return requestNextPage(false);
    }

    private float previous_x = 0.0F;

    // ///////////////////////////////////////////////////////////
    // Page cache (slide window)
    // ///////////////////////////////////////////////////////////
    private int viewState;
    private boolean turnLocked = false;

    public boolean handlePendingEvents(boolean runOnce) {
        return handlePendingEventsFrom(runOnce, false);
    }

    public void setAction(boolean b) {
        actionEnabled = b;
    }

    public void setAdjustScrollHandler(Handler handler) {
        this.adjustScrollHandler = handler;
    }
    private float rollingOffsetY;
    private long lastTime;
    private NoteDrawer.ItemLayoutAdapter noteLayoutAdapter;

    public void setBrightShow(boolean brightShow) {
        this.brightShow = brightShow;
    }

    public void setCurNoteBean(BookNoteBean curNoteBean) {
        this.curNoteBean = curNoteBean;
        this.mSelectBean = curNoteBean;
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
        listenSettingShowing = b;
    }

    public void setMenuShow(boolean b) {
        menuShowing = b;
    }

    public void setNoteEditing(boolean b) {
        noteEditing = b;
    }

    public void setNoting(boolean bool) {
        pageLayout.setNoting(bool);
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        this.callback = this.pageCallback = listener;
    }

    public void setPaging(boolean b) {
        this.paging = b;
    }

    public void setPlayBookMode(boolean b) {
        playBookMode = b;
    }

    public void setPopWndShowing(boolean b) {
        popWndShowing = b;
        pageLayout.setNoteShowing(b);
    }

    /**
     * Showing the panel stops the roll scroller; hiding it resumes rolling through
     * handlePendingEvents.
     */
    public void setRollingPanelVisable(boolean b) {
        rollingPanelVisible = b;
        if (isRollingSupported()) {
            if (b) {
                drawPageBitmap.forceFinished(true);// 将其强制更新到初始位置
            } else {
                handlePendingEvents(false);
            }
        }
    }

    /**
     * Toggling rolling stops the roll scroller, resets its offset to 0 and ends paging.
     */
    public void setRollingShow(boolean b) {
        rollingShowing = b;
        refreshOnUiThread();

        drawPageBitmap.forceFinished(true);
        rollingCurrentY = 0f;
        paging = false;
        isMoved = false;

        postInvalidate();
    }

    public void setSettingPanelShow(boolean b) {
        settingPanelShowing = b;
    }

    public void setShowNote(boolean b) {
        isSelecting = b;
    }

    public void setSizeChangeListener(PageBitmap listener) {
        this.pageListener = listener;
    }

    public void setSpeed(float distance) {
        lastDistance = distance;
    }

    public void setSupport(boolean b) {
        supportEnabled = b;
    }

    public void setToolControlHandler(Handler handler) {
        this.mHandler = this.handler = handler;
    }

    public void setWaiting(boolean b) {
        waiting = b;
    }

    public void setWaterMarkPaintHelper(WaterMarkPaintHelper helper) {
        drawState = helper;
    }

    private boolean retainFlag = false;

    /**
     * Scroll step for read mode 0; a positive distance moves toward later text (scrollOffset
     * falls). Returns false when handleVerticalMove took it or nothing more is cached below, true
     * otherwise.
     */
    public boolean moveByDistance(float distance) {
        if (handleVerticalMove(distance, true)) {
            return false;
        }

        if (distance > 0) {// 下翻页

            // Once the end was reached, a step is dropped while the view top is at or past
            // sumPageHeights(size() - 2).
            if (edgeReached && (int) scrollOffset <= -sumPageHeights(pageCache.size() - 2)) {
                return true;
            }

            if (distance > 4) {

                if (canScrollCurrentPage() && handler != null) {
                    handler.sendEmptyMessage(-5);
                }
            }

            if (hasNextPage()) {
                if (distance > 4 || ReadSettings.getInstance().getScrollMode() == 0) {
                    stopAllScroll();
                    refreshView();
                }
                return false;
            }

            // overscrollCount counts downward steps up to 2, and a step over 30 px or being more
            // than 50 px past the boundary sets it to 2 at once. Only at 2 does crossing the
            // boundary shift the row, so after scrolling up (count -2) small steps must first
            // bring it back.
            if (++overscrollCount > 2 || distance > 30 || scrollOffset + sumPageHeights(pageCache.size() - 3) < -50) {
                // 限制过滚动
                overscrollCount = 2;
            }
            scrollOffset = clampScrollOffset(scrollOffset -= distance);

            // The boundary is sumPageHeights(size() - 3): with size() 5 and 1000-high pages, slot
            // 2's top at -2000.
            if (((int) scrollOffset) <= -sumPageHeights(pageCache.size() - 3) && overscrollCount > 1 && !animating) {
                requestPageTurn();
            }

            // When the last page reaches the view top, the strip is pinned at it and edgeReached
            // is set.
            if (getCurPageIndex() == pageCache.size() - 1) {
                scrollOffset = clampScrollOffset(scrollOffset = -sumPageHeights(pageCache.size() - 1));
                paging = false;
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

            // Above the current page's start, a scrollable page pins the strip to that start.
            if (scrollOffset >= -pageCache.getCurrent().getStartY()) {
                if (canScrollCurrentPage()) {
                    scrollOffset = clampScrollOffset(scrollOffset = -pageCache.getCurrent().getStartY());
                    paging = false;
                    cancelTurn();
                    postInvalidate();

                    return true;
                }
            }

            if (--overscrollCount < -2 || distance < -30 || scrollOffset + sumPageHeights(2) > 50) {
                // 限制过滚动
                overscrollCount = -2;
            }
            scrollOffset = clampScrollOffset(scrollOffset -= distance);

            // Upward, crossing slot 2's top with the count at -2 shifts the row back unless the
            // current page can scroll; above slot 1's top the step ends here.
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

    public boolean hasPages2() {
        return (pageCache != null) && (pageCache.size() > 0);
    }

    /**
     * Starts a forward turn; false when nothing can turn. Read mode 1 needs paragraphs in slot 3
     * (a valid slot 2 otherwise asks for a page switch) and no running turn; read mode 0 starts a
     * stepwise scroll. Other read modes return true without acting.
     */
    public boolean requestNextPage(boolean fromUser) {
        if ((pageCache == null) || (pageCache.size() == 0)) {
            return false;
        }

        if (animHandler != null) {
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 1000);
        }

        switch (settings.getReadMode()) {
            case 1: {
                TextPage nextPage = pageCache.getSlot(3);
                if ((nextPage == null) || (nextPage.getParagraphs() == null) || (nextPage.getParagraphs().size() <= 0)) {
                    TextPage shownPage = pageCache.getSlot(2);
                    if ((shownPage != null) && shownPage.isValid) {
                        postPageSwitch(fromUser);
                    }
                    return false;
                }

                if (paging || animating || turnLocked) {
                    return false;
                }

                callbackRunnable.start(1);
            }
                break;
            case 0: {
                if (pageCache.size() == 0) {
                    stopAllScroll();
                    return false;
                }

                callbackRunnable.start(1);
            }
                break;
        }

        return true;
    }

    public boolean dragByDistance(float distance) {
        if (isAtEnd()) {
            return false;
        }

        return moveByDistance(distance);
    }

    /**
     * True when any slot's page holds a paragraph of the given class.
     */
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

    /**
     * Only acts while a keyword is set; the cached pages' paragraphs are paused and the keyword
     * dropped.
     */
    public void clearHighlight() {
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
     * menu showing, pending menu, pending toolbar) returns true before any page is turned. With
     * runOnce true those states only notify and fall through. settingPanelShowing always returns
     * without turning.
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

        if (menuShowing) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }

            if (!runOnce) {
                return true;
            }
        }

        if (settingPanelShowing) {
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
            // paging is set first so overlapping turns are refused. When rolling is supported,
            // the scroll animation is used whether or not turn animation is enabled.
            if (settings.isTurnAnimationOn()) {
                if (!isRollingSupported()) {
                    if (settings.getTurnAnimationType() == 0) {
                        turnPageAnimated(2);

                        if (requestNextPage(fromUser)) {
                            paging = true;
                            startPageTurnAnimation(2);// 启动翻页动画
                        }
                    } else {
                        turnPageInstant(2);

                        if (requestNextPage(fromUser)) {
                            paging = true;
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
                    isPreloading = true;
                    requestNextPage(fromUser);
                    isPreloading = false;
                }
            }
        } catch (Exception e) {
            LogUtil.d(e);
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

    /**
     * Starts or continues the roll in read mode 1; cacheHandler hears message 0 first.
     */
    public void startScrollAnimation() {
        cacheHandler.sendEmptyMessage(0);
        drawPageBitmap.forceFinished(true);

        isPreloading = false;

        paging = true;
        requestRedraw();

        lastMenuState = 2;

        refreshOnUiThread();

        // With a next page ready the roll runs from rollingCurrentY to the view height; otherwise
        // the current pool is shown and a page switch is asked for.
        TextPage page1 = pageCache.getSlot(3);
        if ((page1 != null) && (page1.getParagraphs() != null) && (page1.getParagraphs().size() > 0)) {
            updateCurrentPages();

            PointF touchDown = new PointF(0, 0);

            pageTurner.setCornerPoint(touchDown.x + pageTurner.getOffsetX(), touchDown.y);
            pageTurner.setTurnMode(lastMenuState);
            pageTurner.setTouchStart(touchDown.x, touchDown.y);

            int startY = (int) (rollingCurrentY);
            int maxScroll = (lastDrawIndex);
            float speed = lastDistance / 100f;
            // Duration scales with speed: pageTurnDuration 24 and pageTurnDistance 4 give 24 - 20
            // * speed seconds for a full page, speed being lastDistance / 100. Example:
            // lastDistance 50 gives 14 s, or 7 s when the roll starts halfway.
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
                // If slot 2 is not valid and the chapter file has not been read to its end, the
                // roll tries again in one second through postRunnable.
                if (!page2.isValid && page2.getLastEndOffset() < page2.getChapterInfo().fileSize) {
                    postDelayed(postRunnable, 1000);
                    return;
                }
            } catch (Throwable ex) {
                LogUtil.d(ex);
            }
            refreshPages();

        }
    }

    public void finishPendingFlip() {
        TextPage currentPage = pageCache.getSlot(3);

        if ((currentPage != null) && currentPage.isDirty) {
            refreshPages();
        }
    }

    /**
     * Builds what drawing needs, in an order that matters: the executor before the pools that use
     * it, settings before gesture and layout setup, and controllerListener (set earlier by the
     * constructor) before NoteDrawer takes it.
     */
    public void initialize(Context _context) {
        Activity activity = ActivityResolver.findActivity(this);
        chapterLoader = new DrawExecutor(activity);

        for (int i = 0; i < 3; i++) {
            pageBitmaps[i] = new BitmapPool(activity, chapterLoader);
        }

        // Overlays are inflated from layout_page_bitmap_attach without a parent; attachPageView
        // adds them later.
        attachViewPool = ObjectPoolCenter.create(new ObjectFactory() {
            @Override
            public PagebitmapAttachView create() {
                return (PagebitmapAttachView) LayoutInflater.from(TextDraw.this.getContext())
                        .inflate(R.layout.layout_page_bitmap_attach, null);
            }

        }, 6);

        // Posted by requestPageTurn: lays out the overlays, then tells the listener.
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

        this.settings = this.readSettings = ReadSettings.getInstance();
        this.gestureDetector = new GestureDetector(_context, this);
        this.gestureDetector.setIsLongpressEnabled(true);

        setLongClickable(true);
        this.context = _context;

        scroller = new Scroller(getContext(), new LinearInterpolator());

        rollingScroller = drawPageBitmap = new Scroller(getContext(), new LinearInterpolator());

        touchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
        cacheBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.text_roll_line);

        resetDrawState();

        chapterJumpEnabled = true;

        animator = new PageMeasurer(_context);

        // defaultTheme is static, so each new instance updates it for all of them.
        defaultTheme = (int) DisplayInfo.getInstance().getValue();

        // pageLayout and mNoteRelativeLayout are the same NoteDrawer.
        mNoteRelativeLayout = pageLayout = new NoteDrawer(controllerListener);

        initPageViews();
        initListeners();
    }

    /**
     * Decides whether to keep turning: when isPreviewNeeded() is false the drag flags clear and
     * false is returned; with slot 3 empty they clear, scrolling stops and true is returned;
     * otherwise a forward step starts unless a turn runs.
     */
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

        if (paging || animating || turnLocked) {
            return false;
        }

        callbackRunnable.start(1);

        return true;
    }

    /**
     * Rolling needs both setSupport(true) and setRollingShow(true).
     */
    public boolean isRollingSupported() {
        if (!supportEnabled) {
            return false;
        }

        if (rollingShowing && supportEnabled) {
            return true;
        }

        return false;
    }

    public boolean isPaging() {
        // Polling this in read mode 1 clears a stale paging flag once the scroller has finished, so
        // the flag cannot stay set after the animation ends.
        if ((settings.getReadMode() == 1) && scroller.isFinished() && paging) {
            scroller.abortAnimation();

            hasNextChapter = false;
            turnLocked = false;
            paging = false;
            requestRedraw();
        }

        return paging;
    }

    /**
     * True when the cached non-empty paragraphs hold fewer than 10 characters in all.
     */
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

        callbackRunnable.start(1);
    }

    public boolean isSelectable() {
        return attachViewsVisible;
    }

    /**
     * Marks every cached page for a refresh.
     */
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
     * True when any cached page is both marked in screen and dirty.
     */
    public boolean hasVisiblePage() {
        if (pageCache == null || pageCache.size() == 0) {
            // 当前界面没有任何章节显示
            return false;
        }

        for (int i = 0; i < pageCache.size(); i++) {
            TextPage page = pageCache.get(i);
            if (page != null && page.isInScreen() && page.isDirty) {
                return true;
            }
        }

        return false;
    }
    public static int sDrawMode = DrawModeUtils.getDrawMode();
    private NoteDrawer noteDrawer;
    private PageTurnController pageTurnController;
    private BitmapPool currentBitmapPool;
    private BitmapPool backupBitmapPool;
    private boolean nextPageRequested;
    private DrawExecutor drawExecutor;
    private boolean prevPageRequested;
    private int screenWidth;
    private int screenHeight;
    private ReadHelper readHelper;
    private String filePath;
    private float[] absXY = new float[2];
    private int markStart = -1;
    private int markEnd = -1;
//是否锁定
    private volatile boolean canDraw = false;
    private boolean flipCompleted = false;
    private final int invalidPointer;
    private float downX2;
    private float downY2;
    private float eventX2;
    private float eventY2;
    private int forceWrap;
    BitmapPool[] pageBitmapPools;

    /**
     * Sets defaults, builds controllerListener and the pool array, then runs initialize, which
     * needs both.
     */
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
        supportEnabled = false;
        forceWrap = -1;
        lastActionTime = -1L;
        // Shown 800 ms after updateAttachViewVisibility decides overlays may show.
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
        // Retry for startScrollAnimation while the next page is not ready.
        postRunnable = new Runnable() {
            @Override
            public void run() {
                TextDraw.this.startScrollAnimation();
            }
        };
        // Gives NoteDrawer access to layout, scroll, paint and message sending through the view;
        // isLandscape compares the stored width and height.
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
                return TextDraw.this.getPageInfoAt(touchEventY);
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
                TextDraw.this.notifyPageSwitched(TextDraw.this.getCurPageIndex());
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
        // One array under three names: writes through pageTurtor in switchPage change pageBitmaps
        // too.
        pageBitmaps = pageTurtor = pageBitmapPools = new BitmapPool[3];
        initialize(context);
    }

    public TextDraw(Context context) {
        this(context, null);
    }

    /**
     * Always 0, so battery terms in updateLayoutSize and updateBatteryBarRect add nothing.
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
        /**
         * 1 for a fling toward later text, -1 toward earlier text.
         */
        int direction;
        private int lastY;
        private boolean firstStep = true;

        public void start(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            direction = initialVelocity <= 0 ? -1 : 1;
            TextDraw.this.removeCallbacks(this);
            // Negative velocities start at Integer.MAX_VALUE and positive ones at 0, with 0 to
            // Integer.MAX_VALUE as bounds, so the fling runs without reaching a bound.
            int startY = lastY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            TextDraw.accessScroller(TextDraw.this).fling(0, startY, 0, initialVelocity, 0, 0, 0, Integer.MAX_VALUE);
            // Marks the fling as running; run stops once this is cleared, for example by onScroll.
            TextDraw.setPageTurnEnabled(TextDraw.this, true);
            TextDraw.this.post(this);
            firstStep = true;
        }

        @Override
        public void run() {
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
            // A fling with positive velocity raises currY, so delta is negative and moveDistance
            // positive: a scroll toward later text.
            int delta = lastY - currY;
            if (delta != 0) {
                TextDraw draw = TextDraw.this;
                float moveDistance = -delta;
                // If handleVerticalMove takes the step at the strip's end, the fling stops there.
                if (TextDraw.interceptScroll(draw, moveDistance, false)) {
                    return;
                }
                TextDraw.this.moveByDistance(moveDistance);
                lastY = currY;
                // Steps every 50 ms while the fling still moves.
                TextDraw.this.postDelayed(this, 50L);
            } else {
                // When the fling stops, the row shifts if the view top passed slot 2's top in the
                // fling's direction, then overlays and listeners are updated.
                int dir = direction;
                if (dir == 1) {
                    if (TextDraw.accessScrollOffset(TextDraw.this) < -TextDraw.getPageTop(TextDraw.this, 2)) {
                        TextDraw.shiftPages(TextDraw.this);
                    }
                } else if (dir == -1 && TextDraw.accessScrollOffset(TextDraw.this) > -TextDraw.getPageTop(TextDraw.this, 2)) {
                    TextDraw.shiftPages(TextDraw.this);
                }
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
        /**
         * distance is the total to move, step the current step size and moved the amount done so
         * far; targetDelta is the target minus scrollOffset.
         */
        private int distance;
        private int step;
        private int moved;
        int direction;
        int targetDelta = Integer.MAX_VALUE;

        /**
         * One step of the turn, mirroring moveByDistance through the static accessors. Returns
         * false only for an empty cache, where moves over 4 px ask for the previous or next
         * chapter.
         */
        private boolean moveBy(int moveDistanceY) {
            if (TextDraw.accessPageBitmaps(TextDraw.this) != null && TextDraw.accessPageBitmaps(TextDraw.this).size() != 0) {
                if (moveDistanceY > 0) {
                    // edgeReached stops forward steps.
                    if (TextDraw.accessIsLastPage(TextDraw.this)) {
                        return true;
                    }
                    if (moveDistanceY > 4 && TextDraw.accessHandler(TextDraw.this) != null) {
                        TextDraw.accessHandler(TextDraw.this).sendEmptyMessage(-5);
                    }
                    if (TextDraw.this.hasNextPage()) {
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
                    // Crossing sumPageHeights(size() - 2) shifts the row, except while animating.
                    if (offset <= -TextDraw.getPageTop(draw2, TextDraw.accessPageBitmaps(draw2).size() - 2) && !TextDraw.accessIsLoading(TextDraw.this)) {
                        TextDraw.shiftPages(TextDraw.this);
                    }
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
                    TextDraw.setReachedEnd(TextDraw.this, false);
                    if (moveDistanceY < -4 && TextDraw.accessHandler(TextDraw.this) != null) {
                        TextDraw.accessHandler(TextDraw.this).sendEmptyMessage(-1);
                    }
                    // At the first cached page's start, with headPageLoaded set, the strip pins
                    // there and the turn ends.
                    if (TextDraw.accessScrollOffset(TextDraw.this)
                            >= -TextDraw.accessPageBitmaps(TextDraw.this).getFirst().getStartOffset()
                            && TextDraw.accessIsFirstPage(TextDraw.this)) {
                        TextDraw draw = TextDraw.this;
                        TextDraw.setScrollOffset(draw, -TextDraw.accessPageBitmaps(draw).getFirst().getStartOffset());
                        TextDraw draw1 = TextDraw.this;
                        TextDraw.setScrollOffset(draw1, TextDraw.clampScrollOffset(draw1, TextDraw.accessScrollOffset(draw1)));
                        TextDraw.setTurning(TextDraw.this, false);
                        return true;
                    }
                    TextDraw draw = TextDraw.this;
                    TextDraw.setScrollOffset(draw, TextDraw.accessScrollOffset(draw) - moveDistanceY);
                    TextDraw draw1 = TextDraw.this;
                    TextDraw.setScrollOffset(draw1, TextDraw.clampScrollOffset(draw1, TextDraw.accessScrollOffset(draw1)));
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
            if (TextDraw.accessPageBitmaps(TextDraw.this) != null) {
                float target;
                // Forward, the target is one screen further, less the paddings when the header and
                // footer show, so the new screen repeats that much. Example: scrollOffset -500,
                // screen 2000 and paddings 60 and 40 give -2400.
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
                // Going back within the first screen returns to the start.
                if (!forward && TextDraw.accessScreenHeight(TextDraw.this) >= -TextDraw.accessScrollOffset(TextDraw.this)) {
                    if (TextDraw.accessIsFirstPage(TextDraw.this)) {
                        return (int) -TextDraw.accessScrollOffset(TextDraw.this);
                    }
                    return (int) target;
                }
                TextDraw draw = TextDraw.this;
                int index = 0;
                PageInfo pageInfo = TextDraw.findPage(draw, target, false);
                // A target past the five slots leaves the strip where it is.
                if (pageInfo.pageIndex >= 5) {
                    return TextDraw.accessCurrentPosition(TextDraw.this);
                }
                TextPage page = (TextPage) TextDraw.accessPageBitmaps(TextDraw.this)
                        .get(pageInfo.pageIndex);
                if (page == null) {
                    return TextDraw.accessCurrentPosition(TextDraw.this);
                }
                // A preview chapter page stops one pixel past the pages before it.
                if (TextDraw.accessIsPreviewMode(TextDraw.this) && page.getChapterInfo() != null && page.getChapterInfo().hasPreview()) {
                    int offset = 0;
                    for (; index < pageInfo.pageIndex; index++) {
                        TextPage previousPage = (TextPage) TextDraw.accessPageBitmaps(TextDraw.this)
                                .get(index);
                        if (previousPage == null) {
                            break;
                        }
                        offset = (int) (offset - previousPage.getDrawHeight());
                    }
                    offset--;
                    return offset;
                }
                // The target moves by the gap between the line offset found at the page offset and
                // that offset, so the new screen starts on a line.
                return (int) (target - (page.findOffsetAtY(pageInfo.pageOffset, TextDraw.accessSettings(TextDraw.this).getParagraphSpacing(),
                        textSize + lineSpacing, textSize) - pageInfo.pageOffset * 1.0F));
            }
            LogUtil.d("error ");
            return TextDraw.accessCurrentPosition(TextDraw.this);
        }

        /**
         * Starts a one-page turn in direction 1 or -1; handleVerticalMove may take it first at the
         * strip's ends.
         */
        private void start(int directionPara) {
            if (directionPara == -1 && TextDraw.interceptScroll(TextDraw.this, -5.0F, true)) {
                return;
            }
            if (directionPara == 1 && TextDraw.interceptScroll(TextDraw.this, 5.0F, true)) {
                return;
            }
            direction = directionPara;
            // Turn mode 0 moves the strip stepwise to a computed target; turn mode 1 shifts the
            // slots at once.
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
                    // Slot shifts run under lock. With smooth turns and not locked, the
                    // controller's direction picks the shift; otherwise turnDirection 1 shifts
                    // forward and -1 backward.
                    synchronized (TextDraw.accessLock(TextDraw.this)) {
                        if (TextDraw.accessPageTurnController(TextDraw.this) != null && TextDraw.accessSettings(TextDraw.this) != null
                                && TextDraw.accessSettings(TextDraw.this).isSmoothTurn() && !TextDraw.accessIsLocked(TextDraw.this)) {
                            int controllerDirection = TextDraw.accessPageTurnController(TextDraw.this).getDirection();
                            if (controllerDirection == 1) {
                                TextDraw.this.shiftPagesBackward();
                            } else if (controllerDirection == 2) {
                                TextDraw.this.shiftPagesForward();
                            }
                            return;
                        }
                        int turnDirection = TextDraw.accessTurnDirection(TextDraw.this);
                        if (turnDirection != -1) {
                            if (turnDirection == 1) {
                                TextDraw.this.shiftPagesForward();
                            }
                        } else {
                            TextDraw.this.shiftPagesBackward();
                        }
                    }
                    // After a turn-mode-1 shift the request flags clear, paging ends, the pools
                    // are picked again and the view redraws.
                    TextDraw.setPrevPageRequested(TextDraw.this, false);
                    TextDraw.setNextPageRequested(TextDraw.this, false);
                    TextDraw.setMovePending(TextDraw.this, false);
                    TextDraw.setTurning(TextDraw.this, false);
                    TextDraw.this.updateCurrentPages();
                    TextDraw.this.postInvalidate();
                }
            } else {
                // Smooth turns take five steps (one when under 5 px); otherwise one step of
                // distance - direction. Example: distance 1900 gives steps of 380, or a single
                // forward step of 1899.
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
            if (Math.abs(moved) < Math.abs(distance)) {
                // The last step is trimmed so the total never overshoots; a zero step stops the
                // posting.
                if (Math.abs(moved + step) > Math.abs(distance)) {
                    step = distance - moved;
                }
                moveBy(step);
                int movedBefore = moved;
                int currentStep = step;
                moved = movedBefore + currentStep;
                if (currentStep != 0) {
                    TextDraw.this.post(this);
                }
            } else {
                // At the end the strip snaps to the target and is clamped, unless the page at the
                // current offset lies past the cache; then the row shifts if slot 2's top was
                // passed and listeners are told.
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
                    TextDraw.setScrollOffset(draw, TextDraw.clampScrollOffset(draw, TextDraw.accessScrollOffset(draw)));
                    TextDraw.setTurning(TextDraw.this, false);
                }
                if (TextDraw.accessPageBitmaps(TextDraw.this) == null) {
                    TextDraw.this.onTurnEnd();
                    return;
                }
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

    private boolean hasTargetOffset;

    /**
     * Redraws when the shared page background changes.
     */
    private final PageBackground.ReadBgListener backgroundListener = this::postInvalidate;

    /** Measures the text area and the line metrics before the first page is laid out. */
    private void initPageViews() {
        updateLayoutSize();
        updateLineMetrics();
    }

    /** Redraws the page once the shared page background has loaded. */
    private void initListeners() {
        PageBackground.getInstance().addListener(backgroundListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from the shared background so it no longer calls into a detached view.
        PageBackground.getInstance().removeListener(backgroundListener);
        super.onDetachedFromWindow();
    }

    /** The page is drawn as it stands, without a turn. */
    private void drawBookBox(Canvas canvas, Rect rect) {
        drawPrevPage(canvas, rect);
    }

    /** Runs the task on the page drawing thread, after the draws queued before it. */
    private void runOnDrawThread(final Runnable runnable) {
        chapterLoader.addTask(new DrawExecutor.DrawTask() {
            @Override
            public void execute() {
                try {
                    runnable.run();
                } finally {
                    chapterLoader.onTaskFinished(this);
                }
            }
        });
    }

    /** The turn ended: the attached page views are shown again; the next draw tells the reader. */
    private void onTurnEnd() {
        refreshOnUiThread();
        requestRedraw();
    }

    /** Next page in the scroll mode, as a key press asks for it. */
    public boolean scrollToNextPage() {
        return requestNextPage(true);
    }

    static PageSwitchListener getPageCallback(TextDraw view) {
        return view.pageCallback;
    }

    static void updateAttachViews(TextDraw view) {
        view.updateAttachViewVisibility();
    }

    static void resetE3State(TextDraw view) {
        view.layoutPageViews();
    }

    static void resetD3Layout(TextDraw view) {
        view.layoutPageViews();
    }

    static void resetPagePosition(TextDraw view) {
        view.resetPageCache();
    }

    /**
     * Records the size under each name the class reads (screenWidth, activePointerId,
     * screenHeight, screenHeightVal) before handleViewSize uses it.
     */
    static void applyViewSize(TextDraw view, int w, int h) {
        view.screenWidth = w;
        view.activePointerId = w;
        view.screenHeight = h;
        view.screenHeightVal = h;
        view.handleViewSize(w, h);
    }

    /**
     * Sets the flag that refreshPages then applies to every overlay.
     */
    static void setPendingRefresh(TextDraw view, boolean visible) {
        view.attachViewsVisible = visible;
    }

    static void refreshPages(TextDraw view) {
        view.setAllAttachViewVisibility(view.attachViewsVisible);
    }

    static Paint accessPaint(TextDraw view) {
        return view.paint;
    }

    static Context accessContext(TextDraw view) {
        return view.context;
    }

    static Handler accessHandler(TextDraw view) {
        return view.handler;
    }

    static ReadSettings accessSettings(TextDraw view) {
        return view.settings;
    }

    static Scroller accessScroller(TextDraw view) {
        return view.scroller;
    }

    static byte[] accessLock(TextDraw view) {
        return view.lock;
    }

    static PageTurnController accessPageTurnController(TextDraw view) {
        return view.pageTurner;
    }

    static PageBitmapList<TextPage> accessPageBitmaps(TextDraw view) {
        return view.pageCache;
    }

    static float accessScrollOffset(TextDraw view) {
        return view.scrollOffset;
    }

    static float clampScrollOffset(TextDraw view, float offset) {
        return view.clampScrollOffset(offset);
    }

    static int accessCurrentPosition(TextDraw view) {
        return (int) view.scrollOffset;
    }

    static int accessTopPadding(TextDraw view) {
        return view.getPaddingTop();
    }

    static int accessBottomPadding(TextDraw view) {
        return PanelMetrics.bottomPadding;
    }

    static int accessScreenWidth(TextDraw view) {
        return view.screenWidth;
    }

    static int accessScreenHeight(TextDraw view) {
        return view.screenHeight;
    }

    static int accessPageStyle(TextDraw view) {
        return view.settings.getReadMode();
    }

    static boolean accessIsSelecting(TextDraw view) {
        return view.isSelecting;
    }

    static void setLongPressState(TextDraw view, boolean longPressed) {
        view.isLongPressed = longPressed;
    }

    static boolean accessIsPageTurnEnabled(TextDraw view) {
        return view.isPageTurnEnabled;
    }

    static void setPageTurnEnabled(TextDraw view, boolean enabled) {
        view.isPageTurnEnabled = enabled;
    }

    /**
     * Reads edgeReached, which moveByDistance and PageFlipRunnable set at the last page.
     */
    static boolean accessIsLastPage(TextDraw view) {
        return view.edgeReached;
    }

    static void setReachedEnd(TextDraw view, boolean reached) {
        view.edgeReached = reached;
    }

    /**
     * Reads headPageLoaded.
     */
    static boolean accessIsFirstPage(TextDraw view) {
        return view.headPageLoaded;
    }

    /**
     * Reads animating.
     */
    static boolean accessIsLoading(TextDraw view) {
        return view.animating;
    }

    /**
     * Reads dragging.
     */
    static boolean accessIsPreviewMode(TextDraw view) {
        return view.dragging;
    }

    static boolean accessIsLocked(TextDraw view) {
        return view.locked;
    }

    static void setTurning(TextDraw view, boolean turning) {
        view.paging = turning;
    }

    static int accessTurnDirection(TextDraw view) {
        return view.turnDirection;
    }

    static void setTurnDirection(TextDraw view, int direction) {
        view.turnDirection = direction;
    }

    static void setPrevPageRequested(TextDraw view, boolean requested) {
        view.prevPageRequested = requested;
    }

    static void setNextPageRequested(TextDraw view, boolean requested) {
        view.nextPageRequested = requested;
    }

    static void setMovePending(TextDraw view, boolean pending) {
        view.touchMoved = pending;
    }

    static boolean accessHasTargetOffset(TextDraw view) {
        return view.hasTargetOffset;
    }

    static void setHasTargetOffset(TextDraw view, boolean has) {
        view.hasTargetOffset = has;
    }

    /** The offset a running turn ends at; it moves with scrollOffset when the strip's row moves. */
    static int accessTargetOffset(TextDraw view) {
        return view.orientation;
    }

    static void setTargetOffset(TextDraw view, int offset) {
        view.orientation = offset;
    }

    /** Top of the cached page at the index, counted from the top of the first cached page. */
    static float getPageTop(TextDraw view, int index) {
        return view.sumPageHeights(index);
    }

    static PageInfo findPage(TextDraw view, float offset, boolean needRightIndex) {
        return view.getPageInfo(offset, needRightIndex);
    }

    static ParaBitmapInfo getParaBitmapInfo(TextDraw view, float y) {
        return view.findParaHitInfo(y);
    }

    static boolean interceptScroll(TextDraw view, float moveDistanceY, boolean chapterJumpEnable) {
        return view.handleVerticalMove(moveDistanceY, chapterJumpEnable);
    }

    static void shiftPages(TextDraw view) {
        view.requestPageTurn();
    }

    static void loadPrevChapter(TextDraw view) {
        view.schedulePageSwitch();
    }

    static void loadNextChapter(TextDraw view) {
        view.stopAllScroll();
    }

    static void onScrollFinished(TextDraw view) {
        view.notifyPageSwitched(view.getCurPageIndex());
    }

    public boolean isAnimating() {
        return paging;
    }
}
