package com.tormelin.bookread.text;

/**
 * Where to open an online chapter and how: the chapter and offset, the local path once the file
 * is there, and the jump direction and play flags carried over to the opened chapter.
 */
public class OnlineHanderObject {

    public int chapterIndex;

    public int offset;

    private String path;

    private boolean jumpToPrev;

    private boolean jumpToNext;

    private boolean needAnim;

    private boolean autoScroll;

    private int autoPlayBook;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isJumpToPrev() {
        return jumpToPrev;
    }

    public void setJumpToPrev() {
        jumpToPrev = true;
        jumpToNext = false;
    }

    public void setJumpToNext() {
        jumpToNext = true;
        jumpToPrev = false;
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public int getAutoPlayBookState() {
        return autoPlayBook;
    }

    public void setAutoPlayBook(int autoPlayBook) {
        this.autoPlayBook = autoPlayBook;
    }
}
