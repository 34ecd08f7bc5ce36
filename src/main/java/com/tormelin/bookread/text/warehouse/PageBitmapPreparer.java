/*
 * Keeps the pages around the reader's current page laid out ahead of time. It works off the page
 * in slot 2 of the holder's page list. If that slot is empty, prepare submits a background task
 * that lays out a first page from currentChapter at currentOffset. Otherwise it submits a task
 * that builds whichever neighbour is still missing from the page's prevPage or nextPage links.
 * Worker tasks on NetExecutor's executor check for interruption and for a changed pageId, then
 * post their result to the activity's thread, where onPageReady or onNextPageReady add it to the
 * holder and call scheduleRefresh, which runs prepare again so the chain continues. When a chapter
 * file is absent, a delayed MissCallbackTask reports the needed chapter index to the listener.
 */
package com.tormelin.bookread.text.warehouse;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.content.response.ReadPageInsertAdInfo;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.HandlerHelper;
import com.tormelin.net.utils.NetExecutor;
import util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class PageBitmapPreparer {

    public static final boolean DEBUG = false;

    public static String THREAD_NAME = "PageBitmapPrepareThread";

    /**
     * Because this is always true, isReleased comes down to a null check on handler.
     */
    private final boolean enabled = true;

    /**
     * Held weakly so this object does not keep the listener or activity alive; each use resolves
     * the reference and gives up if it has been cleared.
     */
    private WeakReference<WarehouseListener> listenerRef;
    private WeakReference<Activity> activityRef;

    /**
     * Set to null by release2, after which prepare, onPageReady and onNextPageReady return at
     * once.
     */
    private PageProvider holder;
    /**
     * Keyed by chapterIndex and shared with the caller, so entries that getChapterOrRequest
     * removes for files not on disk are removed from the caller's map as well.
     */
    private Map<Integer, BookChapterInfo> chapterMap;

    /**
     * Counts consecutive failed first-page layouts; onPageReady resets it when a first page
     * succeeds and stops retrying once it reaches 3.
     */
    private int retryCount;

    /**
     * Each map is keyed by the page being extended and holds the in-flight task for it:
     * prevFutures for tasks started by loadPrevPage, nextFutures for tasks started by
     * loadNextPage. Because both loaders clear their map before adding, each map holds at most one
     * entry.
     */
    Map<TextPage, Future<?>> prevFutures = new HashMap<>();
    Map<TextPage, Future<?>> nextFutures = new HashMap<>();

    /**
     * Bound to the activity and used for the delayed missing-chapter callbacks and the throttled
     * refresh; release2 nulls it, which turns scheduleRefresh into a no-op.
     */
    HandlerHelper handler;

    PageBuilder generator;
    PageAdHelper adHelper;

    /**
     * Position to lay out when the holder has no page in slot 2. prepare copies these values when
     * it submits a task, so later changes do not affect a task that is already running.
     */
    BookChapterInfo currentChapter;
    long currentOffset = 0;

    // 异步布局执行标识
    private Pair<Future<?>, BookChapterInfo> pendingPrepare;

    /**
     * One reusable task per direction: -1, +1 and 0. Each posting first removes the queued copy,
     * so at most one of each waits on the handler and the most recently set chapterInfo is the one
     * reported.
     */
    private final MissCallbackTask prevMissTask;
    private final MissCallbackTask nextMissTask;
    private final MissCallbackTask currentMissTask;

    /**
     * Time of the last refresh run; scheduleRefresh compares against it to throttle prepare.
     */
    long lastUpdateTime = 0;

    /**
     * Runs either directly or as a delayed post from scheduleRefresh; it stamps the time first so
     * the throttle measures from the start of this run.
     */
    public ActivityTimerTask refreshRunnable = new ActivityTimerTask() {
        @Override
        public void execute() {
            lastUpdateTime = System.currentTimeMillis();
            safePrepare();
        }
    };

    /**
     * Assigns the shared pageLoader to the new generator before any layout can happen. The miss
     * tasks capture only a weak reference to this object, so a queued task does not keep the
     * preparer alive.
     */
    public PageBitmapPreparer(final Activity context, WarehouseListener listener, PageProvider holder, Map<Integer, BookChapterInfo> chapterMap, ReaderCache pageLoader) {
        listenerRef = new WeakReference<>(listener);
        activityRef = new WeakReference<>(context);
        this.holder = holder;
        this.chapterMap = chapterMap;
        this.generator = new PageBuilder(context);
        generator.pageLoader = pageLoader;
        this.adHelper = new PageAdHelper();
        this.handler = HandlerHelper.of(context);

        final WeakReference<PageBitmapPreparer> selfRef = new WeakReference<>(this);

        prevMissTask = new MissCallbackTask() {
            @Override
            protected void doWork() {
                PageBitmapPreparer self = selfRef.get();
                if (self == null)
                    return;
                // Taking chapterInfo and clearing it before notifying lets a later post set a
                // fresh value. With -1, a chapter at index 5 makes the listener receive
                // onChapterMissing(4).
                BookChapterInfo chapter = chapterInfo;
                chapterInfo = null;

                notifyChapterChanged(self, chapter, -1);
            }

            @Override
            @NonNull
            public String toString() {

                return "lastChapterMissCallBackWork";
            }

        };

        nextMissTask = new MissCallbackTask() {

            @Override
            protected void doWork() {
                PageBitmapPreparer self = selfRef.get();
                if (self == null)
                    return;
                BookChapterInfo chapter = chapterInfo;
                chapterInfo = null;

                // With +1, a chapter at index 5 is reported as 6.
                notifyChapterChanged(self, chapter, 1);
            }

            @Override
            @NonNull
            public String toString() {

                return "nextChapterMissCallBackWork";
            }
        };

        currentMissTask = new MissCallbackTask() {

            @Override
            protected void doWork() {
                PageBitmapPreparer self = selfRef.get();
                if (self == null)
                    return;
                BookChapterInfo chapter = chapterInfo;
                chapterInfo = null;

                // Offset 0 reports the index of the chapter itself, which is used when that
                // chapter's own file is absent.
                notifyChapterChanged(self, chapter, 0);
            }

            @Override
            @NonNull
            public String toString() {

                return "nextChapterMissCallBackWork";
            }
        };
    }

    /**
     * Returns true when a task for this page is already running or has just been started, and
     * false when nothing can be built. A page marked isValid first needs chapterIndex+1 to be
     * present in chapterMap with its file on disk. Otherwise getNextChapter schedules nextMissTask
     * and this returns false. For example, a page in chapter 3 whose chapter 4 is missing gets
     * false.
     */
    private boolean loadPrevPage(TextPage currentPageBitmap) {
        if (currentPageBitmap == null)
            return false;

        if (currentPageBitmap.isValid) {
            BookChapterInfo currentChapter = currentPageBitmap.getChapterInfo();
            if (currentChapter == null) {
                return false;
            }

            BookChapterInfo nChapter = getNextChapter(currentChapter);
            if (nChapter == null)
                return false;
        }

        // Keeps an unfinished task for this same page instead of starting a duplicate.
        Future future = prevFutures.get(currentPageBitmap);
        if (future != null) {
            if (!future.isDone()) {
                return true;
            }
        }

        // Drops a finished task or one started for a different page, so only the new task remains
        // in the map.
        cancelPrevFutures();
        final WeakReference<PageBitmapPreparer> selfRef = new WeakReference<>(this);
        // Snapshot of pageId; the task and its apply step discard their result if the page's
        // pageId differs by the time they run.
        int prePageId = currentPageBitmap.pageId;
        WeakReference<Activity> activityRef = this.activityRef;

        future = NetExecutor.getExecutor().submit(new PrevPageLoadTask(this, selfRef, currentPageBitmap, prePageId, activityRef));  // IO线程 布局异步执行了
        prevFutures.put(currentPageBitmap, future);
        return true;
    }

    /**
     * Mirrors loadPrevPage: a page marked isDirty needs chapterIndex-1, otherwise prevMissTask is
     * scheduled and the method returns false. The task builds through findNextPage and reports
     * through onNextPageReady.
     */
    private boolean loadNextPage(TextPage currentPageBitmap) {
        if (currentPageBitmap == null)
            return false;

        if (currentPageBitmap.isDirty) {
            BookChapterInfo currentChapter = currentPageBitmap.getChapterInfo();
            if (currentChapter == null) {
                return false;
            }

            BookChapterInfo nChapter = getPrevChapter(currentChapter);
            if (nChapter == null)
                return false;
        }

        Future future = nextFutures.get(currentPageBitmap);
        if (future != null) {
            if (!future.isDone()) {
                return true;
            }
        }

        cancelNextFutures();
        final WeakReference<PageBitmapPreparer> selfRef = new WeakReference<>(this);
        int prePageId = currentPageBitmap.pageId;
        WeakReference<Activity> activityRef = this.activityRef;

        future = NetExecutor.getExecutor().submit(new NextPageLoadTask(this, selfRef, currentPageBitmap, prePageId, activityRef)); // IO线程 布局异步执行了
        nextFutures.put(currentPageBitmap, future);
        return true;
    }

    /**
     * These static bridges let tasks call the instance methods on the preparer they resolved from
     * a weak reference.
     */
    static TextPage generatePageBitmap(PageBitmapPreparer preparer, PageBuilder generator, BookChapterInfo chapterInfo, long startOffset) {
        return preparer.generate(generator, chapterInfo, startOffset);
    }

    static TextPage generatePrevPageBitmap(PageBitmapPreparer preparer, TextPage current) {
        return preparer.getPrevPage(current);
    }

    static TextPage generateNextPageBitmap(PageBitmapPreparer preparer, TextPage current) {
        return preparer.findNextPage(current);
    }

    static void notifyChapterChanged(PageBitmapPreparer preparer, BookChapterInfo chapterInfo, int offset) {
        preparer.notifyChapterIndex(chapterInfo, offset);
    }

    private void cancelAllTasks() {
        cancelPendingPrepare();
        cancelPrevFutures();
        cancelNextFutures();
    }

    /**
     * cancel(true) interrupts a running worker, which then sees isInterrupted2 and returns its
     * page to the pool. An exception from cancel is only logged, and pendingPrepare is cleared
     * either way.
     */
    private void cancelPendingPrepare() {
        if (pendingPrepare != null) {
            Future f = pendingPrepare.first;
            if (f != null) {
                try {
                    f.cancel(true);
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
            }
            pendingPrepare = null;
        }
    }

    /**
     * cancel(true) has no effect on futures that are already done, so finished entries are simply
     * discarded by clear.
     */
    private void cancelPrevFutures() {
        for (Future future : prevFutures.values()) {
            future.cancel(true);
        }
        prevFutures.clear();
    }

    private void cancelNextFutures() {
        for (Future future : nextFutures.values()) {
            future.cancel(true);
        }
        nextFutures.clear();
    }

    /**
     * Starts at most one background layout per call; scheduleRefresh calls it again after each
     * result is applied.
     */
    private void prepare() {
        if (holder == null)
            return;

        // 加入任务时的属性信息
        final BookChapterInfo chapter = currentChapter;
        // Captured now because currentChapter, currentOffset and generator can change or be nulled
        // before the worker runs.
        final long offset = currentOffset;
        final PageBuilder generator = this.generator;

        TextPage pageBitmap = peekPageBitmap();

        // With no base page, neighbour tasks have nothing valid to extend, so they are cancelled.
        if (pageBitmap == null) {
            cancelNextFutures();
            cancelPrevFutures();

            BookChapterInfo pendingChapter = pendingPrepare == null ? null : pendingPrepare.second;
            Future f = pendingPrepare == null ? null : pendingPrepare.first;
            // A first-page task still running for the same chapter object, compared by identity,
            // is left alone. The offset is not compared, so a new offset in the same chapter waits
            // for that task to finish.
            if (f != null && !f.isDone() && chapter == pendingChapter) {
                return;
            }

            cancelPendingPrepare();
            final WeakReference<PageBitmapPreparer> selfRef = new WeakReference<>(this);
            final WeakReference<Activity> activityRef = this.activityRef;
            final ExecutorService threadExecutor = NetExecutor.getExecutor();
            f = threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    PageBitmapPreparer self = selfRef.get();
                    if (self == null) {
                        return;
                    }
                    try {
                        final TextPage bitmap = generatePageBitmap(self, generator, chapter, offset);
                        // A task cancelled during layout returns its page to the pool instead of
                        // posting it.
                        if (isInterrupted2()) {
                            ObjectPoolCenter.getInstance(TextPage.class).release(bitmap);
                            return;
                        }

                        // Applied on the activity's thread; if the preparer has been collected by
                        // then, the page goes back to the pool.
                        ThreadHelper.postOnActivity(activityRef.get(), new Runnable() {
                            @Override
                            public void run() {
                                PageBitmapPreparer self = selfRef.get();
                                if (self == null) {
                                    ObjectPoolCenter.getInstance(TextPage.class).release(bitmap);
                                    return;
                                }

                                try {
                                    // Passing null as prePage marks this as a first page, which
                                    // enables the retry path in onPageReady.
                                    self.onPageReady(null, bitmap, chapter);
                                } catch (Exception e) {
                                    LogHelper.logException(e);
                                    AnalyticsReporter.reportException(e);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // Catches Throwable so that layout errors on the worker are reported
                        // instead of propagating out of the executor task.
                        LogHelper.logException(e);
                        AnalyticsReporter.reportTypesetException(e);
                    }
                }
            });
            // Stored with its chapter so the next call can recognise a duplicate request.
            pendingPrepare = new Pair<>(f, chapter);
        } else {
            // Fills at most one neighbour per pass. If nextPage is unset and loadPrevPage reports
            // a task running or started, the pass ends. Otherwise a missing prevPage is started
            // through loadNextPage. The other side is filled on the refresh that follows the
            // result.
            if (pageBitmap.nextPage == null && loadPrevPage(pageBitmap)) {
                return;
            }

            if (pageBitmap.prevPage == null) {
                loadNextPage(pageBitmap);
            }
        }
    }

    /**
     * Clears ad and generator state so a fresh first page does not inherit counts from earlier
     * layouts, then lays out from offset with no preceding page.
     */
    private TextPage generate(PageBuilder pageBitmapGenerator, BookChapterInfo chapterInfo, long offset) {
        adHelper.reset();

        pageBitmapGenerator.resetState();


        TextPage nextBitmap = pageBitmapGenerator.getNextPage(null, chapterInfo, offset);

        return nextBitmap;
    }

    /**
     * If the built page has no paragraphs and is marked isValid, it is released, the current page
     * is flagged isValid, and the lookup runs exactly once more. The second walk starts from the
     * same page and can now take findPrevPage's isValid branch.
     */
    private TextPage getPrevPage(TextPage currentPageBitmap) {
        TextPage prevPage = findPrevPage(currentPageBitmap);
        if (prevPage != null && !prevPage.hasParagraphs() && prevPage.isValid) { //  上一章为空，向上一章跳，需要同时跳上一章
            ObjectPoolCenter.getInstance(TextPage.class).release(prevPage);
            currentPageBitmap.isValid = true;

            prevPage = findPrevPage(currentPageBitmap);
        }

        return prevPage;
    }

    private TextPage findPrevPage(TextPage currentPage) {
        if (currentPage == null)
            return null;

        // TODO 需要判断下前面是否离开

        TextPage result = tryInsertAd(currentPage, true);
        // An ad page, when one is due, takes the place of the next text page.
        if (result != null) {
            return result;
        }
        // 得到上一可用页面

        TextPage inBookPage = currentPage;
        // Walks prevPage links to the nearest page that has a start offset, skipping pages without
        // one. The method returns null if no such page exists.
        while (inBookPage != null) {
            if (inBookPage.hasStartOffset()) {
                break;
            }
            inBookPage = inBookPage.prevPage;
        }

        if (inBookPage == null) {
            return null;
        }

        // 得到当前要取的章节
        BookChapterInfo currentChapter = inBookPage.chapterInfo;
        // Moves to chapterIndex+1 and lays it out from offset 0 with no anchor page, stepping only
        // one chapter at a time. It returns null when that chapter is not available.
        if (inBookPage.isValid) { // 只跳一章，不能跳多章
            BookChapterInfo nChapter = getNextChapter(currentChapter);
            if (nChapter == null)
                return null;
            currentChapter = nChapter;
            inBookPage = null; // 需要从新开始
        }

        // Checked after the chapter lookup and before touching the file system, so a cancelled
        // task exits early.
        if (isInterrupted2())
            return null;

        // A missing chapter file schedules currentMissTask after 30 ms, replacing any queued one,
        // and returns null, so the caller gets no page.
        if (currentChapter != null && !StringUtil.isEmpty(currentChapter.filePath)) {
            if (!new File(currentChapter.filePath).exists()) {
                handler.removeCallbacks(currentMissTask);
                currentMissTask.chapterInfo = currentChapter;
                // 当前章节也是如此处理
                handler.postDelayed(currentMissTask, 30);
                return null;
            } else {
                // Without a chapter jump, inBookPage is the page found by the walk and serves as
                // the anchor for getNextPage.
                return generator.getNextPage(inBookPage, currentChapter, 0);
            }
        }
        return null;
    }

    /**
     * Mirror of findPrevPage. It walks nextPage links, steps to chapterIndex-1 when the anchor
     * isDirty, and builds with getPreviousPage. Unlike findPrevPage, the anchor is kept when the
     * chapter changes.
     */
    private TextPage findNextPage(TextPage currentPage) {
        if (currentPage == null)
            return null;

        TextPage result = tryInsertAd(currentPage, false);
        if (result != null) {
            return result;
        }

        TextPage previousPage = currentPage;
        while (previousPage != null) {
            if (previousPage.hasStartOffset()) {
                break;
            }
            previousPage = previousPage.nextPage;
        }

        if (previousPage == null) {
            return null;
        }

        // 得到当前要取的章节
        BookChapterInfo currentChapter = previousPage.chapterInfo;
        if (previousPage.isDirty) { // 只跳一章，不能跳多章
            BookChapterInfo nChapter = getPrevChapter(currentChapter);
            if (nChapter == null)
                return null;
            currentChapter = nChapter;
        }

        if (isInterrupted2())
            return null;

        if (currentChapter != null && !StringUtil.isEmpty(currentChapter.filePath)) {
            File file = new File(currentChapter.filePath);
            if (!file.exists()) {
                handler.removeCallbacks(currentMissTask);
                currentMissTask.chapterInfo = currentChapter;
                // 当前章节也是如此处理
                handler.postDelayed(currentMissTask, 30);
                return null;
            }

            return generator.getPreviousPage(previousPage, currentChapter);
        }

        return null;
    }


    /**
     * Returns the chapter at chapterIndex+offset only when chapterMap has it and its file exists.
     * Otherwise the stale entry is removed and the miss task for that direction is queued with the
     * current chapter, and the task applies the offset itself. For example, index 7 with offset -1
     * looks up 6, and if that is unavailable the listener later receives 6. A negative target
     * index returns null without queueing anything.
     */
    private BookChapterInfo getChapterOrRequest(BookChapterInfo currentChapterInfo, int offset) {
        if (currentChapterInfo == null)
            return null;

        int chapterIndex = currentChapterInfo.chapterIndex + offset;
        if (chapterIndex < 0)
            return null;

        BookChapterInfo chapterInfo = chapterMap.get(chapterIndex);
        if (chapterInfo != null && chapterInfo.filePath != null && new File(chapterInfo.filePath).exists()) {
            return chapterInfo;
        }

        chapterMap.remove(chapterIndex);

        // The wait is 600 ms when the page mode setting is 0 and 30 ms otherwise.
        int delayTime = (ReadSettings.getInstance().getPageMode() == 0 ? 600 : 30);

        if (offset < 0) {
            handler.removeCallbacks(prevMissTask);
            prevMissTask.chapterInfo = currentChapterInfo;
            // 当前章节也是如此处理
            handler.postDelayed(prevMissTask, delayTime);
        } else if (offset > 0) {
            handler.removeCallbacks(nextMissTask);
            nextMissTask.chapterInfo = currentChapterInfo;
            // 当前章节也是如此处理
            handler.postDelayed(nextMissTask, delayTime);
        }
        return null;
    }

    private BookChapterInfo getNextChapter(BookChapterInfo currentChapterInfo) {
        return getChapterOrRequest(currentChapterInfo, 1);
    }

    private BookChapterInfo getPrevChapter(BookChapterInfo currentChapterInfo) {
        return getChapterOrRequest(currentChapterInfo, -1);
    }

    @MainThread
    private TextPage peekPageBitmap() {
        // Slot 2 of the holder's page list is the page that prepare builds around; an empty slot
        // makes prepare start a first-page layout.
        return (TextPage) holder.getPageBitmaps().getAt(2);
    }

    /**
     * Does nothing until setChapter or setChapterAndOffset has given a currentChapter, or once the
     * listener is gone. Otherwise it reports chapterIndex+offset.
     */
    private void notifyChapterIndex(BookChapterInfo currentChapter, int offset) {
        if (this.currentChapter == null)
            return;

        if (listenerRef == null)
            return;

        WarehouseListener listener = listenerRef.get();
        if (listener == null)
            return;

        if (currentChapter == null)
            return;

        int chapterIndex = currentChapter.chapterIndex;
        chapterIndex += offset;

        listener.onChapterMissing(chapterIndex);
    }

    /**
     * Returns an ad page to use as the neighbour of currentPage, or null. findPrevPage passes next
     * as true and findNextPage passes false. Preview chapters never get ads, and neither does a
     * chapter that needsAd rejects. When next is false, a dirty page in chapter 0 also returns
     * null.
     */
    private TextPage tryInsertAd(TextPage currentPage, boolean next) {
        if (currentPage == null)
            return null;

        BookChapterInfo chapter = currentPage.chapterInfo;
        if (chapter == null)
            return null;

        // 试读章节会走这个逻辑
        if (chapter.hasPreview())
            return null;

        if (!next && currentPage.isDirty) { // 上一章的最后一章获取上一页
            if (chapter.chapterIndex == 0)
                return null;
        }

        if (!needsAd(chapter)) {
            return null;
        }

        // every num insert
        int everyCount = Math.max(1, chapter.readPageInsertAdInfo.everyNum);
        // everyNum is clamped to at least 1, so a value of 0 or less does not reach
        // shouldInsertAd.
        int currentPageIndex = currentPage.pageIndex;

        boolean ad = adHelper.shouldInsertAd(currentPageIndex, next, everyCount);
        if (ad) {
            if (next) { // 下一页 最后章节插入广告调整
                // Skips the ad near the end of the chapter. For example, with a fileSize of 10000
                // the threshold is 9500, so a page ending at offset 9600 gets no ad.
                if (currentPage.getLastEndOffset() > currentPage.chapterInfo.fileSize * 0.95F) {
                    ad = false;
                }
            }

            // When next is false, a dirty page never gets an ad, whatever shouldInsertAd returned.
            if (!next) {
                if (currentPage.isDirty) {
                    ad = false;
                }
            }
        }

        if (ad) { // 是否插入广告
            TextPage adPage;
            adPage = generator.buildAdPage(currentPage, chapter);

            // An ad page with no content goes back to the pool, and null lets the caller lay out
            // text instead.
            if ( adPage.hasParagraphs() ) {
                return adPage;
            } else {
                ObjectPoolCenter.getInstance(TextPage.class).release(adPage);
            }
        }

        return null;
    }

    /**
     * Reads the flag set by Future.cancel(true) without clearing it, unlike Thread.interrupted(),
     * so repeated checks in one task all see the cancellation.
     */
    private boolean isInterrupted2() {
        return Thread.currentThread().isInterrupted();
    }


    /**
     * chapterType 1 means every chapter, 2 only chapters that are not charged, and 3 only charged
     * ones. A value of 0, any other value, or missing ad info gives false.
     */
    private static boolean needsAd(BookChapterInfo chapter) {
        ReadPageInsertAdInfo readPageInsertAdInfo = chapter.readPageInsertAdInfo;
        if (readPageInsertAdInfo == null) {
            return false;
        }

        switch (readPageInsertAdInfo.chapterType) {
            case 0: // 不需要
                break;
            case 1: // 全部需要
                return true;
            case 2:
                return !chapter.isCharge;
            case 3:
                return chapter.isCharge;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles both first pages (prePage null) and pages built by PrevPageLoadTask. Previous-side
     * tasks are always cancelled, and for a first page the next-side tasks are cancelled too,
     * because neighbours are rebuilt from the new page. A page with content is added with true as
     * the last flag, and adHelper hears about it only when addPageBitmap returns true.
     */
    @MainThread
    public void onPageReady(TextPage prePage, TextPage pageBitmap, BookChapterInfo chapterInfo) {
        if (holder == null)
            return;

        cancelPrevFutures();

        if (prePage == null) {
            cancelNextFutures();
        }

        if (pageBitmap != null && pageBitmap.hasParagraphs()) {
            if (prePage == null) {
                retryCount = 0;
            }

            boolean chapterInterval = holder.addPageBitmap(prePage, pageBitmap, true);

            if (chapterInterval) {
                adHelper.onPageAdded(pageBitmap);
            }

            scheduleRefresh();
        } else {
            if (pageBitmap != null) {
                // A returned page with no content is serialized, reported and released on a
                // background thread rather than added.
                ThreadHelper.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = pageBitmap.toJsonObject();
                        AnalyticsReporter.reportTypesetError(json == null ? "" : json.toString(), Log.getStackTraceString(new Exception()));
                        ObjectPoolCenter.getInstance(JSONObject.class).release(json);
                        ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    }
                });
            }

            // Only a first page is retried: scheduleRefresh reruns prepare, which finds slot 2
            // still empty and lays out again. After the third failure nothing more is scheduled
            // until something else calls prepare.
            if (prePage == null) {    // no need for next page,next page will generate as its prePage
                if (retryCount < 3) { // 如果获取不到下一页 重试3次
                    retryCount = retryCount + 1;

                    try {
                        if (chapterInfo != null) {
                            // The report records the retry count, the file path, whether the file
                            // exists and its length, and whether the chapter is the same object as
                            // currentChapter.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("currentRetryTime", retryCount);
                            jsonObject.put("filepath", chapterInfo.filePath);
                            if (!StringUtils.isEmpty(chapterInfo.filePath)) {
                                File file = new File(chapterInfo.filePath);
                                boolean isExist = file.exists();

                                jsonObject.put("fileExist", isExist);
                                jsonObject.put("fileLength", isExist ? file.length() : 0L);
                            }
                            jsonObject.put("chapterCorrect", chapterInfo == currentChapter);

                            AnalyticsReporter.reportTypesetError(jsonObject.toString(), Log.getStackTraceString(new Exception()));
                        }
                    } catch (Throwable ex) {
                        LogHelper.logException(ex);
                    }
                    new StringBuilder().append("first page draw fail, we need retry 3 times,guarantee not empty page show.currentRetryTime:").append(retryCount);
                    scheduleRefresh();
                }
            }
        }
    }

    /**
     * Same success path as onPageReady, but it passes false to addPageBitmap and only cancels
     * next-side tasks. A failure is reported without retrying.
     */
    @MainThread
    public void onNextPageReady(TextPage prePage, TextPage pageBitmap) {
        if (holder == null)
            return;

        cancelNextFutures();

        if (pageBitmap != null && pageBitmap.hasParagraphs()) {
            boolean chapterInterval = holder.addPageBitmap(prePage, pageBitmap, false);

            if (chapterInterval) {
                adHelper.onPageAdded(pageBitmap);
            }

            scheduleRefresh();
        } else {
            if (pageBitmap != null) {
                ThreadHelper.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = pageBitmap.toJsonObject();
                        AnalyticsReporter.reportTypesetError(json == null ? "" : json.toString(), Log.getStackTraceString(new Exception()));
                        ObjectPoolCenter.getInstance(JSONObject.class).release(json);
                        ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    }
                });
            }
        }
    }

    /**
     * Leaves holder and handler in place, so a later safePrepare can start work again.
     */
    public void stop() {
        // 取消所有任务
        cancelAllTasks();
    }

    /**
     * After this, holder and handler are null, so prepare, both ready callbacks and
     * scheduleRefresh return at once and isReleased is true; activityRef is left as it was.
     */
    public void release2() {
        stop();

        listenerRef = null;
        holder = null;
        handler = null;

        chapterMap = null;
        if (generator != null) {
            generator = null;
        }
    }

    /**
     * The new size only reaches later layouts, through the generator.
     */
    public void onSizeChanged(int width, int height) {
        if (generator != null)
            generator.setViewSize(width, height);
    }

    /**
     * Runs on the executor and holds the preparer weakly, so a queued task does not keep it alive.
     */
    private class NextPageLoadTask implements Runnable {
        final WeakReference<PageBitmapPreparer> preparerRef;
        final TextPage currentPage;
        final int prePageId;
        final WeakReference<Activity> activityRef;

        NextPageLoadTask(PageBitmapPreparer pageBitmapPreparer, WeakReference<PageBitmapPreparer> selfRef, TextPage currentPageBitmap, int prePageId, WeakReference<Activity> activityRef) {
            this.preparerRef = selfRef;
            this.currentPage = currentPageBitmap;
            this.prePageId = prePageId;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            PageBitmapPreparer self = preparerRef.get();
            if (self == null) {
                return;
            }

            TextPage nextPage;
            try {
                // A layout exception is logged and reported, and nothing is posted.
                nextPage = generateNextPageBitmap(self, currentPage);
            } catch (Exception e) {
                LogHelper.logException(e);
                AnalyticsReporter.reportTypesetException(e);
                ((ObjectPool) ObjectPoolCenter.getInstance(TextPage.class)).release((Object) null);
                return;
            }

            if (isInterrupted2()) {
                ObjectPoolCenter.getInstance(TextPage.class).release(nextPage);
                return;
            }

            // If the page's pageId has changed since loadNextPage took its snapshot, the result no
            // longer fits and is released.
            if (prePageId != currentPage.pageId) {
                ObjectPoolCenter.getInstance(TextPage.class).release(nextPage);
                return;
            }

            ThreadHelper.postOnActivity(activityRef.get(), new NextPageApplyTask(this, nextPage));
        }

        /**
         * Checks pageId again on the activity's thread, because it can change between the post and
         * the run.
         */
        class NextPageApplyTask implements Runnable {
            final NextPageLoadTask loadTask;
            final TextPage pageBitmap;

            NextPageApplyTask(NextPageLoadTask nextPageLoadTask, TextPage nextPage) {
                this.loadTask = nextPageLoadTask;
                this.pageBitmap = nextPage;
            }

            @Override
            public void run() {
                PageBitmapPreparer self = loadTask.preparerRef.get();
                if (self == null) {
                    ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    return;
                }

                if (loadTask.prePageId != loadTask.currentPage.pageId) {
                    ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    return;
                }

                try {
                    self.onNextPageReady(loadTask.currentPage, pageBitmap);
                } catch (Exception e) {
                    LogHelper.logException(e);
                    AnalyticsReporter.reportException(e);
                }
            }
        }
    }

    /**
     * Counterpart of NextPageLoadTask that builds through generatePrevPageBitmap. It catches
     * Throwable instead of Exception and applies its result through onPageReady with a null
     * chapter.
     */
    class PrevPageLoadTask implements Runnable {
        final PageBitmapPreparer owner;
        final WeakReference<PageBitmapPreparer> preparerRef;
        final TextPage prePage;
        final int prePageId;
        final WeakReference<Activity> activityRef;

        PrevPageLoadTask(PageBitmapPreparer pageBitmapPreparer, WeakReference<PageBitmapPreparer> selfRef, TextPage currentPageBitmap, int prePageId, WeakReference<Activity> activityRef) {
            this.owner = pageBitmapPreparer;
            this.preparerRef = selfRef;
            this.prePage = currentPageBitmap;
            this.prePageId = prePageId;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            PageBitmapPreparer self = preparerRef.get();
            if (self == null) {
                return;
            }

            TextPage preBitmap;
            try {
                preBitmap = generatePrevPageBitmap(self, prePage);
            } catch (Throwable e) {
                LogHelper.logException(e);
                AnalyticsReporter.reportTypesetException(e);
                ((ObjectPool) ObjectPoolCenter.getInstance(TextPage.class)).release((Object) null);
                return;
            }

            if (isInterrupted2()) {
                ObjectPoolCenter.getInstance(TextPage.class).release(preBitmap);
                return;
            }

            if (prePageId != prePage.pageId) {
                ObjectPoolCenter.getInstance(TextPage.class).release(preBitmap);
                return;
            }

            ThreadHelper.postOnActivity(activityRef.get(), new PrevPageApplyTask(this, preBitmap));
        }

        class PrevPageApplyTask implements Runnable {
            final PrevPageLoadTask loadTask;
            final TextPage pageBitmap;

            PrevPageApplyTask(PrevPageLoadTask prevPageLoadTask, TextPage preBitmap) {
                this.loadTask = prevPageLoadTask;
                this.pageBitmap = preBitmap;
            }

            @Override
            public void run() {
                PageBitmapPreparer self = loadTask.preparerRef.get();
                if (self == null) {
                    ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    return;
                }

                // Same pageId check as in NextPageApplyTask, repeated on the activity's thread.
                if (loadTask.prePageId != loadTask.prePage.pageId) {
                    ObjectPoolCenter.getInstance(TextPage.class).release(pageBitmap);
                    return;
                }

                try {
                    // prePage is not null here, so onPageReady skips both the next-side
                    // cancellation and the retry path.
                    self.onPageReady(loadTask.prePage, pageBitmap, null);
                } catch (Exception e) {
                    LogHelper.logException(e);
                    AnalyticsReporter.reportException(e);
                }
            }
        }
    }

    public void setChapter(BookChapterInfo chapter) {
        // Keeps the current offset, so only the chapter changes.
        setChapterAndOffset(chapter, currentOffset);
    }

    /**
     * Only stores the position; it takes effect the next time prepare runs with slot 2 empty.
     */
    public void setChapterAndOffset(BookChapterInfo chapter, long startOffset) {
        this.currentChapter = chapter;
        this.currentOffset = startOffset;
    }

    /**
     * Removes and cancels any task keyed by this page in either map, so a running worker sees the
     * interrupt and releases its result.
     */
    public void cancelTask(TextPage pb) {
        if (pb == null)
            return;

        Future previous = prevFutures.remove(pb);
        if (previous != null) {
            new StringBuilder().append("cancel working thread out of range :").append(previous);
            previous.cancel(true);
        }

        previous = nextFutures.remove(pb);
        if (previous != null) {
            new StringBuilder().append("cancel working thread out of range :").append(previous);
            previous.cancel(true);
        }
    }

    /**
     * Any Throwable from prepare is reported and swallowed, so callers such as refreshRunnable
     * never see it.
     */
    public void safePrepare() {
        try {
            prepare();
        } catch (Throwable e) {
            AnalyticsReporter.reportTypesetException(e);
        }
    }

    /**
     * Removes any queued refresh first, so a burst of calls collapses into one run. If more than
     * 1000 ms have passed since the last run, it runs now; otherwise it runs 100 ms later. For
     * example, with the last run at t=0, a call at t=400 runs around t=500, while a call at t=1200
     * runs immediately.
     */
    public void scheduleRefresh() {
        if (handler == null)
            return;

        handler.removeCallbacks(refreshRunnable);

        // 间隔时长已达到
        if (System.currentTimeMillis() - lastUpdateTime > 1000) { // 大于1秒
            refreshRunnable.run();
        } else {
            handler.postDelayed(refreshRunnable, 100);
        }
    }

    /**
     * True once release2 has nulled the handler.
     */
    public boolean isReleased() {
        return (!enabled || handler == null);
    }

}
