package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tormelin.bookread.text.TextReadReceiver;

/**
 * The paragraph comment mark drawn after the last line of a paragraph. The paragraph sets where it
 * goes (the anchor, none at 0,0); a tap on it asks the reader to show the paragraph's comments.
 */
public class NoteHandler {

    private static final float RADIUS = 18f;

    private TextParagraph paragraph;

    private float anchorX;

    private float anchorY;

    public void bind(TextParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public void copyFrom(NoteHandler other) {
        anchorX = other.anchorX;
        anchorY = other.anchorY;
    }

    private boolean hasAnchor() {
        return anchorX > 0 || anchorY > 0;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!hasAnchor()) {
            return;
        }
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(120);
        canvas.drawCircle(anchorX + RADIUS, anchorY - RADIUS / 2, RADIUS / 2, paint);
        paint.setStyle(style);
        paint.setColor(color);
    }

    /** A tap on the mark sends the paragraph comment request; true when the tap was on it. */
    public boolean onTouch(float x, float y, int action) {
        if (!hasAnchor() || Math.abs(x - anchorX - RADIUS) > RADIUS * 2 || Math.abs(y - anchorY + RADIUS / 2) > RADIUS * 2) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP && paragraph != null) {
            BookChapterInfo chapter = paragraph.chapterInfo;
            Rect area = new Rect((int) anchorX, (int) (anchorY - RADIUS * 2), (int) (anchorX + RADIUS * 2), (int) anchorY);
            TextReadReceiver.sendParagraphComment(area, chapter == null ? null : chapter.getChapterId(),
                    paragraph.getData().toString(), chapter == null ? null : chapter.bookId, paragraph.paragraphIndex);
        }
        return true;
    }
}
