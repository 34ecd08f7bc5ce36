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
import com.tormelin.bookread.lib.util.LogUtil2;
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

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    private static final int MODE_NONE = 0;

    public static final int TURN_NEXT = 0x0001;

    public static final int MODE_FLIP = 0x0002;
    public static final int MODE_FLIP2 = 0x0003;

    private static final int MODE_COVER = 0x0004;
    private static final int AUTO_TURN_DELAY = 5 * 1000;
    private static final boolean DEBUG = false;

    public static final int PAGE_CACHE_SIZE = 5;

    private static final int MODE_SINGLE = 1;
    private static final int NO_INDEX = -1;
    public static int defaultTheme = DrawHelper.getBarHeight();
    public static int MODE_NORMAL = 0;
    public static int MODE_ALT = 1;
    public static int MODE_FLIP_ALT = 2;
    public static int MODE_SCROLL_ALT = 3;
    /**
     * Static, so every TextDraw shares this one lock.
     */
    public static ReentrantLock drawLock = new ReentrantLock();
    public static final int DEFAULT_MARGIN = BitmapUtil.dpToPx(8.0F);
    public static int defaultFlag = 1;

    private PageMeasurer animator;
    private Scroller scroller;
    private NoteDrawer pageLayout;
    private Scroller drawPageBitmap;
    private long lastTouchTime;
    private int lastScrollY;
    private ObjectPool<PagebitmapAttachView> attachViewPool;
    private float lastMotionY;
    private PageTurnController pageTurner;
    private int pendingScroll;
    private BitmapPool currentPage;
    private ReadSettings settings;
    private BitmapPool nextPage;
    private PageSwitchListener pageCallback;
    private boolean canTurn;
    private DrawExecutor chapterLoader;
    private Paint auxPaint;
    private boolean layoutChanged;
    private int textSize;
    private boolean canScroll;
    private int lineSpacing;
    private boolean sizeChanged;
    private WaterMarkPaintHelper drawState;
    private int contentOffset;
    private Rect batteryBarRect;
    private boolean touchMoved;
    private Rect paddingTopBarRect;
    private int lastTurnResult;
    private PageBitmapHolder.PageBitmapCallBack pageBitmapCallBack;
    private String bookName;
    private Runnable pageSwitchRunnable;
    private PageBitmap pageListener;
    private DisplayInfo.DisplayInfoListener chapterListener;
    private GestureDetector gestureDetector;
    private final byte[] lock = new byte[0];
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private Paint paint = new Paint(1);
    private float lastScrollOffset = 0.0F;
    private float scrollOffset = 0.0F;
    private float[] touchPoint = new float[2];

    private int activePointerId = -1;

    private int viewHeight = -1;

    private boolean firstLayout = true;
    private Handler cacheHandler = null;
    private Handler handler = null;
    private Handler adjustScrollHandler = null;
    private int activePageIndex = -1;
    /**
     * Five slots, matching PAGE_CACHE_SIZE. Slot 2 is the centre page in layout mode 1.
     */
    private PageBitmapList<TextPage> pageCache = new PageBitmapList<>(5);

    private boolean loading = false;
    private volatile boolean drawing = false;
    private String bookCode = null;
    private DrawRunnable pageLoader = new DrawRunnable();
    private PageFlipRunnable callbackRunnable = new PageFlipRunnable();
    private boolean interceptTouch = false;
    private volatile boolean refreshing = false;
    private boolean actionEnabled = true;
    private boolean coverMode = false;
    private boolean longPressed = false;
    private int orientation = 0;
    private boolean animating2 = false;
    private Context context = null;
    private int mode = 0;
    private boolean autoScrolling = false;
    private boolean scrollLocked = false;
    private boolean flinging = false;
    private boolean isSelecting = false;
    private boolean pageEnabled = true;
    private boolean handled = false;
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
    private boolean dirty = false;
    private boolean moveStarted = false;
    private boolean forcePageTurn = false;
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
    private final int pageCount;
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
    BitmapPool[] pageBitmaps;

    public TextDraw(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    static int getViewHeight(TextDraw textDraw){
        return textDraw.viewHeight;
    }

    private void drawCurrentPage(Canvas canvas) {
        Rect pageRect = PageTurnHelper.getPageRect();
        try {
            this.pageTurner.setPaint(this.paint);
            // Pages are drawn relative to the page rect's top. The fallback paths below draw under
            // the same shift.
            canvas.translate(0, pageRect.top);
            // A non-busy current page pairs with pool 0. Otherwise a non-busy nextPage is switched
            // to pool 2, and with both busy nextPage stays as it is.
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
            // The scroller is stopped at its final position and the previous page is drawn
            // instead. A NullPointerException from this fallback is only logged.
            try {
                this.drawPageBitmap.forceFinished(true);
                drawPrevPage(canvas, pageRect);
                LogUtil2.logError(e);
                return;
            } catch (NullPointerException e2) {
                LogUtils.logError(e2);
                return;
            }
        } catch (Throwable th) {
            try {
                this.drawPageBitmap.forceFinished(true);
                drawPrevPage(canvas, pageRect);
                LogUtil2.logError(th);
            } catch (NullPointerException e2) {
                LogUtils.logError(e2);
            }
        }
    }


    private void updatePages() {
        preloadPages(true);
    }

    static int getViewWidth(TextDraw textDraw){
        // Returns activePointerId, the same field isInContentArea splits into quarters along x.
        return textDraw.activePointerId;
    }

    /*
    绘制背景页
     */
    private void drawPageBitmaps(Canvas canvas) {
        TextPage pageBitmap;
        float top = 0.0f;
        // Pages count as on screen while their top lies within two screen heights, bar height
        // included, below the scroll position. With viewHeight 1000 and defaultTheme 60 that
        // window runs from 0 to 2120.
        int screenHeight = this.viewHeight + defaultTheme;
        screenHeight *= 2;
        startPageIndex = -1;
        endPageIndex = -1;
        for (int i = 0; i < PAGE_CACHE_SIZE; ++i) {
            pageBitmap = this.pageCache.get(i);
            // 遇到空页时，只更新其后各页的可见状态
            if (pageBitmap == null) {
                for (int j = i + 1; j < PAGE_CACHE_SIZE; ++j) {
                    if (this.pageCache.get(j) != null) {
                        float drawHeight = this.pageCache.get(j).getDrawHeight();
                        if(scrollOffset + top >= 0 && scrollOffset + top <= screenHeight) {
                            this.pageCache.get(j).setInScreen(true);
                        }else {
                            this.pageCache.get(j).setInScreen(false);
                        }
                        top += drawHeight;
                    }
                }

                // Pages after the first null slot get only their visibility updated, never
                // startPageIndex or endPageIndex.
                break;
            } else {
                float drawHeight = pageBitmap.getDrawHeight();
                // A page reaches past the top edge when scrollOffset + top + drawHeight > 0. The
                // first such page sets startPageIndex, the second sets endPageIndex, and later
                // ones change neither.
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

        // Every pool with a bound page draws at that page's minimum Y offset, whether or not the
        // page was marked in screen.
        for (BitmapPool item : pageBitmaps) {
            pageBitmap = item.getPage();
            if (pageBitmap != null) {
                float offset = pageBitmap.getMinYOffset();
                item.drawTo(canvas, offset);
            }
        }
    }

    /*
    背景页面切换
     */
    private void preloadPages(boolean maintainBoundaries) {

        int cacheSize = pageCache.size();
        // With more than three cached pages and maintainBoundaries false nothing happens. The
        // binding branch below runs only for three or fewer pages without maintainBoundaries.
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
                    // Integer division: for viewHeight 900, while pool 0's page still ends below
                    // 300 the page before it is bound.
                    if (bottom > viewHeight / 3) {
                        pageBitmap = currentIndex - 1 >= 0 ? pageCache.get(currentIndex - 1) : null;
                        if (pageBitmap != null) {
                            shiftPageBitmaps(false, pageBitmap);
                        }
                    } else {
                        // Once pool 0's page ends above -600 (for viewHeight 900), the page three
                        // slots on, just past the three pools, is bound.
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
            // A single page goes to pool 1. Two pages put the second in pool 2. Any other count,
            // including zero and three, binds slot 0 to pool 0.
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

    private void initScreenRect() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The top bar spans the full display width and reaches PanelMetrics.height down from the
        // top.
        paddingTopBarRect = new Rect(0, 0, dm.widthPixels, PanelMetrics.height);
    }

    private boolean dispatchTouchAction(float x, float y, int action) {
        TextPage firstPage;
        if (pageCache == null) {
            return false;
        }
        x -= PageTurnHelper.getPageRect().left;
        if (settings.getLayoutMode() == 1) {
            // Layout mode 1 sends the touch to the centre slot 2 with y unchanged.
            firstPage = pageCache.getOrNull(2);
            if (firstPage != null) {
                return firstPage.dispatchTouch(x, y, action);
            }
            return false;
        }
        float f;
        // Maps the touch y to a content offset according to the sign of scrollOffset, with top
        // padding removed. getPageInfo then picks the page and the offset inside it.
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

    private void postLayoutUpdate() {
        // Runs resetE3State later on the UI thread, after the current message has finished.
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
    private void attachPageView(TextPage page) {
        if (page.attachView == null) {
            page.attachView = attachViewPool.create();
        }
        page.attachView.reset();
        page.attachView.bind(page);
        page.attachView.setVisibility(View.VISIBLE);
        try {
            // A pooled view may still sit in an earlier parent. It has to be removed first, since
            // ViewGroup.addView rejects a child that already has a parent.
            ViewGroup vp = (ViewGroup) page.attachView.getParent();
            if (vp != null) {
                vp.removeView(page.attachView);
            }

            vp = (ViewGroup) getParent();
            boolean scrollMode = ReadSettings.getInstance().getLayoutMode() == 1;
            // Layout mode 1 sizes the view to the page's usable height, any other mode to its draw
            // height.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(page.getBitmapWidth(), scrollMode ? page.getUsableHeight() : (int)page.getDrawHeight());
            // The -5000 margins park the new view off screen until layoutPageViews sets its
            // position.
            flp.topMargin = -5000;
            flp.leftMargin = -5000;
            vp.addView(page.attachView, flp);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private boolean canTurnPage() {
        return !canScroll && !forcePageTurn && !busy && !isChapterReady() && !handled && !isSelecting;
    }

    private void requestPageTurn() {
        updatePages();
        // Posts pageSwitchRunnable at most once per 300 ms, while updatePages runs on every call.
        // Calls at t, t+200 and t+350 ms post twice.
        if (System.currentTimeMillis() - lastAnimTime > 300) {
            post(pageSwitchRunnable);
            lastAnimTime = System.currentTimeMillis();
        }
    }

    private void layoutPageViews() {
        int i;
        if (ReadSettings.getInstance().getLayoutMode() == 0) {
            // Pages stack downward from scrollOffset, each starting where the previous one's draw
            // height ends. Null slots take no space.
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
                    // Slot 2 sits at the page rect's left edge and slot i is shifted by (i - 2)
                    // view widths, so with width 1080 slot 0 starts 2160 to the left.
                    mlp.leftMargin = (getWidth() * (i - 2)) + PageTurnHelper.getPageRect().left;
                    pb.attachView.setLayoutParams(mlp);
                }
            }
        }
    }

    static PageBitmap getPageListener(TextDraw textDraw){
        return textDraw.pageListener;
    }

    private void updateBatteryBarRect() {
        int batteryBarHeight = getBatteryBarHeight();
        if (availableWidth > 0 && availableHeight > 0) {
            // Built only once both available sizes are positive. The bar ends batteryBarHeight
            // above the bottom and is defaultTheme plus the bottom padding tall. With height 2000,
            // bar height 60, padding 20 and battery 40 it spans 1900 to 1960.
            batteryBarRect = new Rect(0, (availableHeight - defaultTheme) - PanelMetrics.bottomPadding - batteryBarHeight, availableWidth, availableHeight - batteryBarHeight);
        }
    }

    private void updatePageVisibility(TextPage page) {
        boolean visible = false;
        if (!dirty) {
            // A dirty page is always hidden. Otherwise layout mode 1 shows it only while neither
            // animating2 nor canTurn is set, and mode 0 only while isPageReady() is false.
            if ((ReadSettings.getInstance().getLayoutMode() == 1 && !animating2 && !canTurn)
                    || (ReadSettings.getInstance().getLayoutMode() == 0 && !isPageReady())) {
                visible = true;
            }
        }
        // 0 and 4 are View.VISIBLE and View.INVISIBLE. An invisible view keeps its layout space.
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

    private boolean isInContentArea(MotionEvent event) {
        // Bounds are integer divisions of activePointerId and viewHeight. With 1080 and 1920, x
        // must fall in (270, 810) and y below 1536, and in scroll mode also above 640. While
        // activePointerId is still -1 both x bounds are 0, so no event matches.
        return event.getX() > ((float) (activePointerId / 4)) && event.getX() < ((float) ((activePointerId * 3) / 4)) && event.getY() < ((float) ((viewHeight * 4) / 5)) && (!settings.isScrollMode() || (event.getY() > ((float) (viewHeight / 3)) && event.getY() < ((float) ((viewHeight * 4) / 5))));
    }

    public static class PageInfo {
        public int pageIndex = 0;
        public float pageOffset = 0;
    }



    public interface PageBitmap {
        void onSizeChanged2(int w, int h);
    }


}
