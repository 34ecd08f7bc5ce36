package com.tormelin.bookread.text;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageSwitchListener;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

import java.lang.ref.WeakReference;

/**
 * Loads the chapters after the one being read: when the reader starts, when it asks, and each
 * time the page view moves to another chapter. Online books only; free chapters are downloaded
 * ahead by the view model. Each chapter that comes on screen is shown through the reader.
 */
public class ChapterLoader implements PageSwitchListener {

    /** How a chapter is opened: at an offset, with or without the turn animation. */
    public static class Options {
        public long offset;
        public boolean animate;
    }

    private final WeakReference<TextViewerActivity> activityRef;

    private boolean started;

    private int lastIndex = -1;

    private BookChapterInfo shownChapter;

    public ChapterLoader(TextViewerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Starts following page switches and loads ahead of the current chapter. */
    public void start() {
        started = true;
        prepare();
    }

    /** Loads ahead of the current chapter unless that was already done for it. */
    public void prepare() {
        TextViewerActivity activity = activityRef.get();
        if (!started || activity == null || activity.isFinishing()) {
            return;
        }
        BookChapterInfo info = activity.getCurrentChapterInfo();
        if (info == null || info.chapterIndex == lastIndex || !activity.isNotLocalBook()) {
            return;
        }
        ReadChapterViewModel model = activity.getReadChapterViewModel();
        if (model != null) {
            lastIndex = info.chapterIndex;
            model.prefetchChapters(info.chapterIndex);
        }
    }

    /** Loads ahead again, for example after chapters were bought. */
    public void refresh() {
        lastIndex = -1;
        prepare();
    }

    @Override
    public void onPageSwitched(int page) {
        TextViewerActivity activity = activityRef.get();
        if (activity != null) {
            // The pages around the new current page are laid out (the freed end slot is refilled).
            activity.releaseChapterCache();
            // A chapter that comes on screen is shown once: its index, name and offers.
            BookChapterInfo info = activity.getCurrentChapterInfo();
            if (info != null && info != shownChapter) {
                shownChapter = info;
                TextViewerActivity.callShowChapter(activity, info, null, page);
            }
        }
        prepare();
    }

    /** Stops following page switches. */
    public void cancel() {
        started = false;
    }
}
