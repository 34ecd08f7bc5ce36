package com.tormelin.frame.inflate;

/** AsyncItemHolder for a whole screen part that follows its screen's resume and pause. */
public abstract class AsyncStubHolder<T> extends AsyncItemHolder<T> {

    public AsyncStubHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    /** The view that stands for this part in its parent: the inflated layout or the stub. */
    public android.view.View getRootView() {
        return getContentView() != null ? getContentView() : viewStub;
    }

    /** Starts inflating the layout now, ahead of the first item. */
    public void initStub() {
        init();
    }

    /** The screen the part belongs to has resumed. */
    public void onHostResume() {
        onResume();
    }

    /** Shows the current item again. */
    public void refreshView() {
        refresh();
    }
}
