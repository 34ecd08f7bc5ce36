package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.ReadConfig;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ReadPageLayout;
import com.tormelin.bookread.text.readfile.TextParagraph;

import java.util.List;

/**
 * Text selection and note marks over the page view. A long press starts a selection between two
 * dividers (its top and bottom y); the dividers can be dragged. The whole lines between them are
 * the current note. The host gives the page geometry and the pages.
 */
public class NoteDrawer extends BaseNoteDrawLayout {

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

    /** The long press that made the selection is still down: its lift keeps the selection. */
    private boolean pressing;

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
        selectLines();
        invalidate();
        return true;
    }

    /** A tap while a selection or note is shown closes it. */
    public boolean onParagraphTouch(MotionEvent event) {
        if (pressing) {
            pressing = event.getAction() != MotionEvent.ACTION_UP;
            return false;
        }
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
        pressing = true;
        if (host != null) {
            host.setLongPressState(true);
            selectLines();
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

    /** Marks that a note popup is shown for the point; the popup is placed beside its y. */
    public void showNoteAt(float x, float y) {
        noteShowing = true;
        startY = endY = y;
        invalidate();
    }

    /** 1 for the top divider, 2 for the bottom one, 0 when y is on neither. */
    private int dividerAt(float y) {
        if (Math.abs(y - startY) <= DIVIDER_TOUCH) {
            return 1;
        }
        return Math.abs(y - endY) <= DIVIDER_TOUCH ? 2 : 0;
    }

    /** Whether the press took a divider: only one of a selection that stood before the press. */
    public boolean isOnDivider(float x, float y) {
        return selecting && movingDivider != 0;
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

    /** Makes the selected lines the current note, of the host and of BookManager. */
    private void selectLines() {
        float line = host.getPaint().getTextSize();
        BookNoteBean note = noteOfLines(startY + line / 2, endY - line / 2);
        host.setCurNoteBean(note);
        BookManager.setCurrentNote(note, note == null ? null : page(startY + line / 2).getChapterInfo());
    }

    /** The saved note on the text line at y, or null. */
    public BookNoteBean findNoteAt(List<BookNoteBean> notes, float y) {
        BookNoteBean line = noteOfLines(y, y);
        for (int i = 0; line != null && i < notes.size(); i++) {
            if (notes.get(i).getStart() < line.getEnd() && notes.get(i).getEnd() > line.getStart()) {
                return notes.get(i);
            }
        }
        return null;
    }

    /** The page under y: the current one when paging. */
    private TextPage page(float y) {
        if (ReadSettings.getInstance().getPageMode() == 1) {
            return host.getPageBitmaps().getSlot(2);
        }
        TextDraw.PageInfo info = host.findPageAt(y);
        return info == null ? null : host.getPageBitmaps().getOrNull(info.pageIndex);
    }

    /**
     * The whole text lines from the one at top to the one at bottom (view y), as a note of the
     * page's chapter with their text; null where the page has no text.
     */
    private BookNoteBean noteOfLines(float top, float bottom) {
        TextPage page = page(top);
        if (page == null || page.getChapterInfo() == null || page.getParagraphs().isEmpty()) {
            return null;
        }
        TextDraw.PageInfo info = ReadSettings.getInstance().getPageMode() == 1 ? null
                : host.findPageAt(top);
        float shift = info == null ? 0 : info.pageOffset - top;
        float lineHeight = host.getPaint().getTextSize() + ReadSettings.getInstance().getLineGap();
        TextPage.ParaInfo first = page.findParaInfo(top + shift, 0, lineHeight);
        TextPage.ParaInfo last = page.findParaInfo(Math.max(top, bottom) + shift, 0, lineHeight);
        TextParagraph from = page.getParagraphs().get(first.paraIndex);
        TextParagraph to = page.getParagraphs().get(last.paraIndex);
        int begin = from.getLineBreak(first.lineIndex);
        int next = to.getLineBreak(last.lineIndex + 1);
        BookNoteBean note = new BookNoteBean();
        note.setBookId(page.getChapterInfo().bookId);
        note.setColor(ReadConfig.noteColor);
        note.setStart(from.getOffsetAt(begin, false));
        note.setEnd(next > 0 ? to.getOffsetAt(next, false) : to.getEnd());
        StringBuilder text = new StringBuilder();
        for (int i = first.paraIndex; i <= last.paraIndex; i++) {
            TextParagraph paragraph = page.getParagraphs().get(i);
            StringBuffer data = paragraph instanceof ReadPageLayout ? paragraph.getData() : null;
            if (data != null) {
                text.append(data, i == first.paraIndex ? begin : 0,
                        i == last.paraIndex && next > 0 ? next : data.length());
            }
        }
        note.setContent(text.toString());
        return note;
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
