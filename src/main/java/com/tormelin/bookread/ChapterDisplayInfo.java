package com.tormelin.bookread;

/** How the chapter that the reader just showed is displayed. */
public class ChapterDisplayInfo {

    private boolean paid;

    private boolean locked;

    private boolean loading;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Locked while the reader is in listening mode. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** True while the chapter content is still loading. */
    public boolean isLoading() {
        return loading;
    }
}
