package com.tormelin.bookread.text;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The reader's chapter list drawer: a {@link ReaderOpenController} at 80% of the width. */
public class CatalogDrawerHelper extends ReaderOpenController {

    private final List<Runnable> waiting = new ArrayList<>();

    public CatalogDrawerHelper(TextViewerActivity activity) {
        super(activity);
    }

    public View wrapContent(View content, LazyContentLoader loader) {
        return wrapContent(content, loader, 0.8f);
    }

    /** Builds the chapter list so it is ready when the drawer opens. */
    public void init() {
        enterPanel(false);
        runWaiting();
    }

    /** Reloads the chapter list. */
    public void refresh() {
        if (isReady()) {
            enterPanel(true);
        }
        runWaiting();
    }

    /** True once the chapter list exists. */
    @Override
    public boolean isReady() {
        return loader != null && loader.getContentView() != null;
    }

    /** True once the chapter list exists. */
    public boolean hasChapters() {
        return isReady();
    }

    /** Runs the action now if the list is ready, otherwise once it is. */
    public void runWhenReady(Runnable action) {
        if (isReady()) {
            action.run();
        } else {
            waiting.add(action);
        }
    }

    private void runWaiting() {
        if (!isReady()) {
            return;
        }
        List<Runnable> copy = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable r : copy) {
            r.run();
        }
    }

    public void destroy() {
        waiting.clear();
        release();
    }
}
