package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.book.BookNoteBean;

/**
 * Text selection and note marks over the page view. A long press starts a selection between two
 * dividers (its top and bottom y); the dividers can be dragged. The host gives the page geometry
 * and the pages.
 */
public class NoteDrawer {

    /** What the page view tells the note drawer about itself. */
    public interface LayoutResult {
        Paint getPaint();

        void runOnDrawThread(Runnable runnable);

        TextDraw.PageInfo findPage(float offset, boolean needRightIndex);

        int getCurrentPosition();

        int getBottomPadding();

        boolean isLandscape();

        TextDraw.ParaBitmapInfo getParaBitmapInfo(float y);

        Context getContext();

        int getHeight();

        PageBitmapList<TextPage> getPageBitmaps();

        int getScreenHeight();

        int getScreenWidth();

        void setCurNoteBean(BookNoteBean curNoteBean);

        float getScrollOffset();

        void invalidate();

        void sendMessage(int msg);

        TextDraw.PageInfo findPageAt(float touchEventY);

        boolean isSelecting();

        void setLongPressState(boolean longPressState);

        float getVerticalPadding();

        int getTopPadding();

        void notifyPageChanged();

        View getView();

        int getPageStyle();

        float getPageTop(int index);
    }

    /** The same host, under the name the view's field uses. */
    public interface ItemLayoutAdapter extends LayoutResult {
    }

    /** Told about note events of the drawer. */
    public interface NoteListener {
        void onNoteChanged(BookNoteBean note);
    }

    public interface Callback {
        void onSelectionChanged(float startY, float endY);
    }

    public interface LayoutCallback {
        void onLayoutChanged();
    }

    private static final int DIVIDER_TOUCH = 40;

    private final LayoutResult host;

    private final Paint selectionPaint = new Paint();

    private MotionEvent downEvent;

    private boolean selecting;

    private boolean noting;

    private boolean noteShowing;

    private float startY;

    private float endY;

    private int movingDivider;

    public NoteDrawer(LayoutResult host) {
        this.host = host;
        selectionPaint.setColor(0x3300A0FF);
    }

    public MotionEvent getDownEvent() {
        return downEvent;
    }

    public void onTouchDown(MotionEvent event, boolean chapterReady) {
        if (downEvent != null) {
            downEvent.recycle();
        }
        downEvent = MotionEvent.obtain(event);
        movingDivider = selecting ? dividerAt(event.getY()) : 0;
    }

    /** Drags a divider while selecting; true when the move was used. */
    public boolean onTouchMove(MotionEvent event) {
        if (!selecting) {
            return false;
        }
        if (movingDivider != 0) {
            moveDivider(event.getY());
        } else {
            endY = Math.max(startY, event.getY());
        }
        invalidate();
        return true;
    }

    /** A tap while a selection or note is shown closes it. */
    public boolean onParagraphTouch(MotionEvent event) {
        if ((selecting || noteShowing) && event.getAction() == MotionEvent.ACTION_UP && movingDivider == 0) {
            reset();
            return true;
        }
        return false;
    }

    public void startSelection(MotionEvent event) {
        selecting = true;
        float line = host != null ? host.getPaint().getTextSize() : 40;
        startY = adjustY(event.getY() - line);
        endY = adjustY(event.getY() + line / 2);
        if (host != null) {
            host.setLongPressState(true);
        }
        invalidate();
    }

    public void cancelLongPress() {
        if (host != null) {
            host.setLongPressState(false);
        }
    }

    public boolean isSelectionMode() {
        return selecting;
    }

    public boolean isActive() {
        return selecting || noting;
    }

    public void setNoting(boolean noting) {
        this.noting = noting;
    }

    public boolean isNoteShowing() {
        return noteShowing;
    }

    public void setNoteShowing(boolean showing) {
        noteShowing = showing;
    }

    /** Marks that a note popup is shown for the point. */
    public void showNoteAt(float x, float y) {
        noteShowing = true;
        invalidate();
    }

    /** 1 for the top divider, 2 for the bottom one, 0 when y is on neither. */
    private int dividerAt(float y) {
        if (Math.abs(y - startY) <= DIVIDER_TOUCH) {
            return 1;
        }
        return Math.abs(y - endY) <= DIVIDER_TOUCH ? 2 : 0;
    }

    public boolean isOnDivider(float x, float y) {
        return selecting && dividerAt(y) != 0;
    }

    /** Moves the divider taken at the touch down (or the nearer one) to y. */
    public void moveDivider(float y) {
        int which = movingDivider != 0 ? movingDivider : (Math.abs(y - startY) < Math.abs(y - endY) ? 1 : 2);
        if (which == 1) {
            startY = Math.min(adjustY(y), endY);
        } else {
            endY = Math.max(adjustY(y), startY);
        }
        invalidate();
    }

    /** y kept inside the text area of the view. */
    public float adjustY(float y) {
        if (host == null) {
            return y;
        }
        float top = host.getTopPadding();
        float bottom = host.getHeight() - host.getBottomPadding();
        return Math.max(top, Math.min(bottom, y));
    }

    /**
     * The chapter offset at the selection: the start offset of the page under the middle of the
     * range, or -1 when no page is there.
     */
    public long findOffset(float startX, float endX, float startY, float endY) {
        if (host == null) {
            return -1;
        }
        TextDraw.PageInfo info = host.findPageAt((startY + endY) / 2);
        if (info == null) {
            return -1;
        }
        TextPage page = host.getPageBitmaps().getOrNull(info.pageIndex);
        return page == null ? -1 : page.getStartOffset();
    }

    public void drawPageSelection(Canvas canvas) {
        if (selecting) {
            canvas.drawRect(0, startY, canvas.getWidth(), endY, selectionPaint);
        }
    }

    public void drawScrollSelection(Canvas canvas) {
        drawPageSelection(canvas);
    }

    /** Draws the two divider handles of the selection. */
    public void drawCursors(Canvas canvas) {
        if (!selecting) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF00A0FF);
        canvas.drawLine(0, startY, canvas.getWidth(), startY, p);
        canvas.drawLine(0, endY, canvas.getWidth(), endY, p);
        canvas.drawCircle(16, startY, 10, p);
        canvas.drawCircle(canvas.getWidth() - 16, endY, 10, p);
    }

    /** Draws the selection clipped to the text area between top and bottom. */
    public void drawNotes(Canvas canvas, int top, int bottom) {
        canvas.save();
        canvas.clipRect(0, top, canvas.getWidth(), bottom);
        drawPageSelection(canvas);
        canvas.restore();
    }

    /** Redraws; clear drops the selection first. */
    public void refresh(boolean clear) {
        if (clear) {
            reset();
        }
        invalidate();
    }

    /** Keeps the selection inside the view after its size changed. */
    public void refreshLayout() {
        startY = adjustY(startY);
        endY = adjustY(endY);
    }

    public void reset() {
        selecting = false;
        noting = false;
        noteShowing = false;
        movingDivider = 0;
        if (host != null) {
            host.setLongPressState(false);
        }
        invalidate();
    }

    private void invalidate() {
        if (host != null) {
            host.invalidate();
        }
    }
}
