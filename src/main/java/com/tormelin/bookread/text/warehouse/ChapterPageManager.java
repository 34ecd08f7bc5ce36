/*
 * Coordinates the reader's five page slots with a background PageBitmapPreparer. It keeps a map of
 * known chapters by chapter index, shares that map with the preparer, and receives page-release
 * callbacks from the PageBitmapHolder. Seeks, resizes, chapter updates and paragraph reloads all
 * follow one pattern: stop the preparer, drop or invalidate the affected slots, then call
 * prepareReader so the preparer schedules a refresh. Released pages go back to the TextPage object
 * pool off the main thread. In page mode 0, per-slot release is replaced by a full refreshPages.
 */
package com.tormelin.bookread.text.warehouse;

import android.app.Activity;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.PageBitmapList;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.common.data.ObjectPoolCenter;
import app.config.AppConfig;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.kotlin.KotlinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterPageManager implements PageBitmapHolder.PageBitmapCallBack {
    /**
     * Chapters keyed by chapterIndex; the same map instance is handed to the preparer, so entries
     * added or cleared here are seen by it, and a later put for the same index replaces the
     * earlier object.
     */
    Map<Integer, BookChapterInfo> chapterInfos = new HashMap<>();
    private final PageBitmapHolder pageBitmapHolder;
    PageBitmapPreparer chapterController;
    private final ReaderCache textReaderManager;
    /**
     * Last applied width and height; starts at 0,0, so the first positive size passed to
     * setViewSize is always applied.
     */
    public int[] viewSize = new int[2];


    /**
     * Registers this object as the holder's callback before building the preparer, then sizes the
     * view to the screen, which tells the preparer the size and requests a refresh.
     */
    public ChapterPageManager(Activity activity, WarehouseListener warehouseListener, PageBitmapHolder pageBitmapHolder, ReaderCache textReaderManager) {
        this.pageBitmapHolder = pageBitmapHolder;
        this.textReaderManager = textReaderManager;
        pageBitmapHolder.setCallBack(this);
        chapterController = new PageBitmapPreparer(activity, warehouseListener, pageBitmapHolder, chapterInfos, textReaderManager);
        int[] sc = DeviceUtils.getScreenSize();
        setViewSize(sc[0], sc[1]);
    }

    /**
     * Drops the listed page slots (indexes 0 to 4) and asks for them to be prepared again. An
     * index below 2 clears every slot from 0 up to it; any other index clears it and every slot
     * after it. For [1, 3], slots 0, 1, 3 and 4 are emptied and slot 2 is kept. The preparer is
     * stopped first so no running task fills a slot that is being cleared.
     */
    private void releasePages(List<Integer> analysisPages) {
        if (analysisPages == null || analysisPages.size() == 0) {
            return;
        }
        if (pageBitmapHolder == null) {
            return;
        }
        PageBitmapList<TextPage> pageBitmaps = pageBitmapHolder.getPageBitmaps();
        chapterController.stop();
        // In page mode 0 slots are not released one by one; refreshPages invalidates the holder as
        // a whole instead.
        if (ReadSettings.getInstance().getPageMode() == 0) {
            refreshPages();
        } else {
            for (int key : analysisPages) {
                if (key < 2) {
                    for (int i = 0; i <= key; i++) {
                        TextPage textPage = pageBitmaps.get(i);
                        if (textPage != null) {
                            // The slot is emptied before the page is handed to the holder for
                            // release, so the list no longer refers to that page.
                            pageBitmaps.set(null, i);
                            pageBitmapHolder.releasePage(textPage);
                        }
                    }
                } else {
                    for (int i = key; i < 5; i++) {
                        TextPage textPage = pageBitmaps.get(i);
                        if (textPage != null) {
                            pageBitmaps.set(null, i);
                            pageBitmapHolder.releasePage(textPage);
                        }
                    }
                }
            }
        }
        prepareReader();
    }

    /**
     * Sends a typesetting exception to analytics, attaching the chapter's log message when a
     * chapter is given; with a null chapter the params map stays empty.
     */
    public static void reportError(Throwable e, BookChapterInfo bookChapterInfo) {
        HashMap<String, Object> params = new HashMap<>();
        if (bookChapterInfo != null) {
            params.put("bookChapterInfo", bookChapterInfo.getLogMessage());
        }
        AnalyticsReporter.reportTypesetExceptionWithParams(e, params);
    }

    /**
     * Called by the holder for a page it no longer needs: any pending preparer task for the page
     * is cancelled, then the page returns to the shared TextPage pool on a background thread.
     */
    @Override
    public void onPageReleased(TextPage textPage) {
        if (textPage == null) {
            return;
        }
        if (chapterController != null) {
            chapterController.cancelTask(textPage);
        }
        KotlinUtils.INSTANCE.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ObjectPoolCenter.getInstance(TextPage.class).release(textPage);
            }
        });
    }

    /**
     * Points the preparer at the chapter and start offset of the page now shown, then schedules a
     * refresh; with no current page only the refresh is scheduled. syncCurrentPositionOnResume
     * runs the same steps.
     */
    public void syncCurrentPosition() {
        TextPage currentPage = pageBitmapHolder.getCurrentPage();
        if (currentPage != null) {
            chapterController.setChapterAndOffset(currentPage.getChapterInfo(), TextPage.resolveStartOffset(currentPage));
        }
        prepareReader();
    }

    public void syncCurrentPositionOnResume() {
        TextPage currentPage = pageBitmapHolder.getCurrentPage();
        if (currentPage != null) {
            chapterController.setChapterAndOffset(currentPage.getChapterInfo(), TextPage.resolveStartOffset(currentPage));
        }
        prepareReader();
    }

    public void clearCache() {
        chapterInfos.clear();
        textReaderManager.releaseAll();
    }

    /**
     * Keeps only the preparer's current chapter. resetChapter clears the holder, the chapter map
     * and the preparer's chapter, so the chapter is read beforehand and put back into the map
     * before a refresh is scheduled.
     */
    public void saveCurrentChapter() {
        if (chapterController == null) {
            return;
        }
        BookChapterInfo currentChapter = chapterController.currentChapter;
        resetChapter();
        if (currentChapter != null) {
            chapterInfos.put(currentChapter.chapterIndex, currentChapter);
        }
        prepareReader();
    }

    public void prepareReader() {
        // Once the preparer has been released, calls here are ignored.
        if (chapterController == null || chapterController.isReleased()) {
            return;
        }
        chapterController.scheduleRefresh();
    }

    public BookChapterInfo getChapterByIndex(int index) {
        return chapterInfos.get(index);
    }

    /**
     * Linear scan of the cached chapters; chapterId must not be null, while a chapter with a null
     * id simply doesn't match.
     */
    public BookChapterInfo getChapterById(String chapterId) {
        for (BookChapterInfo info : chapterInfos.values()) {
            if (chapterId.equals(info.getChapterId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Prefers the chapter of the page the holder finds current, with udCheckCenter passed through
     * to that lookup. It falls back to the preparer's current chapter when no page is found, so
     * the result can be null.
     */
    public BookChapterInfo getCurrentChapterChecked(boolean udCheckCenter) {
        TextPage textPage = pageBitmapHolder.findCurrentPage(udCheckCenter);
        return textPage != null ? textPage.getChapterInfo() : chapterController.currentChapter;
    }

    public BookChapterInfo getCurrentChapter() {
        return getCurrentChapterChecked(false);
    }

    /**
     * Seeks within the current chapter: the holder's cache is released before the preparer is
     * moved to the new offset and the pages are refreshed.
     */
    public void seekTo(long offset) {
        BookChapterInfo bookChapterInfo = getCurrentChapter();
        pageBitmapHolder.releaseCache();
        seekChapter(bookChapterInfo, offset);
    }

    /**
     * A null chapter is ignored. Otherwise the chapter also becomes the map entry for its index,
     * so a newer object for the same index replaces the cached one.
     */
    public void seekChapter(BookChapterInfo bookChapterInfo, long startOffset) {
        if (bookChapterInfo == null) {
            return;
        }
        chapterController.setChapterAndOffset(bookChapterInfo, startOffset);
        chapterInfos.put(bookChapterInfo.chapterIndex, bookChapterInfo);
        refreshPages();
    }

    /**
     * Stops the preparer and forgets every page and chapter; the cached readers are left alone,
     * and clearCache is what releases those.
     */
    public void resetChapter() {
        if (chapterController == null) {
            return;
        }
        chapterController.stop();
        pageBitmapHolder.clear();
        chapterController.currentChapter = null;
        chapterInfos.clear();
    }

    /**
     * Applies an updated chapter object, which must not be null. It replaces the cached entry and,
     * when the preparer holds a different object with the same index, the preparer's chapter too.
     * It then releases the slots showing that chapter.
     */
    public void onChapterChanged(BookChapterInfo changedChapter) {
        if (chapterController == null) {
            return;
        }
        cacheChapter(changedChapter);

        if (chapterController.currentChapter != null) {
            if (chapterController.currentChapter != changedChapter && chapterController.currentChapter.chapterIndex == changedChapter.chapterIndex) {
                chapterController.setChapter(changedChapter);
            }
        }

        // Page mode 0 refreshes all pages; in debug builds the change is also logged as a
        // throwable.
        if (ReadSettings.getInstance().getPageMode() == 0) {
            if (AppConfig.getInstance().isDebug()) {
                LogUtil.report(new Throwable("onChapterEndChange" + changedChapter));
            }

            refreshPages();
        } else {
            List<Integer> analysisPages = new ArrayList<>();
            PageBitmapList<TextPage> pageBitmapList = pageBitmapHolder.getPageBitmaps();
            for (int i = 0; i < 5; i++) {
                TextPage textPage = pageBitmapList.get(i);
                if (textPage != null) {
                    BookChapterInfo chapterInfo = textPage.chapterInfo;
                    // Pages match by identity or by chapter index. A valid page always qualifies;
                    // an invalid one qualifies only if it holds the chapter end paragraph.
                    if (chapterInfo != null && (chapterInfo == changedChapter || chapterInfo.chapterIndex == changedChapter.chapterIndex)) {
                        if (textPage.isValid) {
                            analysisPages.add(i);
                        } else {
                            if (textPage.hasChapterEndParagraph()) {
                                analysisPages.add(i);
                            }
                        }
                    }
                }
            }
            // No slot shows the chapter, so nothing is stopped or rescheduled.
            if (analysisPages.size() == 0) {
                return;
            }
            chapterController.stop();
            // Same slot rule as releasePages: a key below 2 clears from slot 0 up to the key,
            // otherwise the clear runs from the key to slot 4.
            for (int key : analysisPages) {
                if (key < 2) {
                    for (int i = 0; i <= key; i++) {
                        TextPage textPage = pageBitmapList.get(i);
                        if (textPage != null) {
                            pageBitmapList.set(null, i);
                            pageBitmapHolder.releasePage(textPage);
                        }
                    }
                } else {
                    for (int i = key; i < 5; i++) {
                        TextPage textPage = pageBitmapList.get(i);
                        if (textPage != null) {
                            pageBitmapList.set(null, i);
                            pageBitmapHolder.releasePage(textPage);
                        }
                    }
                }
            }
            prepareReader();
        }
    }

    /**
     * Releases the preparer, then invalidates the holder and detaches this object as its callback
     * so no further page releases arrive here.
     */
    public void release() {
        chapterController.release2();
        if (pageBitmapHolder == null) return;
        pageBitmapHolder.invalidate();
        pageBitmapHolder.setCallBack(null);
    }

    /**
     * Non-positive or unchanged sizes are ignored; on a real change the preparer is told the new
     * size and the pages are refreshed.
     */
    public void setViewSize(int w, int h) {
        if (w <= 0 || h <= 0) return;
        if (w == viewSize[0] && h == viewSize[1]) return;
        viewSize[0] = w;
        viewSize[1] = h;
        chapterController.onSizeChanged(w, h);
        refreshPages();
    }

    public void refreshPages() {
        // Without a current chapter there is nothing to lay out, so the holder is not invalidated.
        if (chapterController.currentChapter == null) return;
        chapterController.stop();
        pageBitmapHolder.invalidate();
        prepareReader();
    }

    /**
     * Releases each slot whose page contains a paragraph of the given class, using the
     * releasePages slot rule.
     */
    public void reloadParagraphPages(Class<? extends TextParagraph> clzParagraph) {
        List<Integer> analysisPages = new ArrayList<>();
        PageBitmapList<TextPage> pageBitmapList = pageBitmapHolder.getPageBitmaps();
        for (int i = 0; i < 5; i++) {
            TextPage textPage = pageBitmapList.get(i);
            if (textPage != null && textPage.containsParagraphType(clzParagraph)) {
                analysisPages.add(i);
            }
        }
        releasePages(analysisPages);
    }

    /**
     * Releases the slots whose page holds the paragraph with this paraId.
     */
    public void reloadParaPage(int paraId) {
        List<Integer> analysisPages = new ArrayList<>();
        PageBitmapList<TextPage> pageBitmapList = pageBitmapHolder.getPageBitmaps();
        for (int i = 0; i < 5; i++) {
            TextPage textPage = pageBitmapList.get(i);
            if (textPage != null && textPage.hasParagraphAt(paraId)) {
                analysisPages.add(i);
                // Scanning stops at the first slot from 2 on, since releasing it clears every later slot.
                if (i >= 2) {
                    break;
                }
            }
        }
        releasePages(analysisPages);
    }

    public void cacheChapter(BookChapterInfo bookChapterInfo) {
        chapterInfos.put(bookChapterInfo.chapterIndex, bookChapterInfo);
    }

    /**
     * Resets the paragraphs of every filled slot in place; no slot is released and no refresh is
     * scheduled.
     */
    public void invalidatePages() {
        PageBitmapList<TextPage> pageBitmapList = pageBitmapHolder.getPageBitmaps();
        for (int i = 0; i < 5; i++) {
            TextPage textPage = pageBitmapList.get(i);
            if (textPage != null) {
                textPage.resetParagraphs();
            }
        }
    }

    /**
     * Maps a 0..1 progress onto the current chapter's file size and seeks there; a current chapter
     * must exist. The offset is clamped to the range 0 to fileSize - 100. With fileSize 5000,
     * progress 0.5 gives 2500, and progress 1.0 gives 5000, clamped to 4900. For a file under 100
     * bytes the upper bound is negative, so the offset becomes 0.
     */
    public void seekToProgress(float progress) {
        BookChapterInfo bookChapterInfo = getCurrentChapter();
        long offset = (long) (bookChapterInfo.fileSize * progress);
        offset = Math.max(0, Math.min(offset, bookChapterInfo.fileSize - 100));
        pageBitmapHolder.releaseCache();
        seekChapter(bookChapterInfo, offset);
    }

    public static final class PageState {
        public long offset;
        public boolean visible;
        public boolean done;
        /** Reopen at offset instead of the chapter start or end. */
        public boolean restore;
        /** Open at the end of the chapter. */
        public boolean toEnd;
        public boolean constantFlag;
        public long paragraphOffset;
    }
}
