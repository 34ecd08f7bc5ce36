package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.text.readfile.HighlightParagraph;
import com.tormelin.common.data.Recyclable;

import java.util.ArrayList;
import java.util.List;

/**
 * What one page draws, recorded while its paragraphs are laid out: text runs, underlines and
 * highlights, plus the view-backed paragraphs placed on it. {@link #draw} plays the record back
 * onto a canvas with the page paint.
 */
public class LayoutElement {

    /** A highlighted area of the page (a note), with its color. */
    public static class HighlightRect {
        public final RectF rect;
        public final int color;

        public HighlightRect(RectF rect, int color) {
            this.rect = rect;
            this.color = color;
        }
    }

    /** A text run at a position; kept in an object pool. */
    public static class PositionedText implements Recyclable {
        public String text;
        public float x;
        public float y;
        public int color;

        @Override
        public void onRelease() {
            text = null;
            x = 0;
            y = 0;
            color = 0;
        }
    }

    /** An embedded block of the page (an image line), given by its text and file paths. */
    public class LineBlock {
        public final String text;
        public final String htmlPath;
        public final String assistantPath;

        public LineBlock(String text, String htmlPath, String assistantPath) {
            this.text = text;
            this.htmlPath = htmlPath;
            this.assistantPath = assistantPath;
        }
    }

    private static final int OP_TEXT = 0;
    private static final int OP_LINE = 1;
    private static final int OP_FILL = 2;
    private static final int OP_IMAGE = 3;

    private static class Op {
        int type;
        String text;
        float a, b, c, d;
        int color;
        android.graphics.Bitmap bitmap;
    }

    private final TextPage page;

    private final List<Op> ops = new ArrayList<>();

    /** View-backed paragraphs on the page. */
    public List<HighlightParagraph> paragraphs = new ArrayList<>();

    /** Note highlights of the page. */
    public List<HighlightRect> highlights;

    private float[] positions;

    private int color;

    private volatile boolean busy;

    private boolean latest;

    public LayoutElement(TextPage page) {
        this.page = page;
    }

    /** Starts a new record; the page is busy until it is drawn. */
    public synchronized void init() {
        ops.clear();
        busy = true;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public synchronized void drawText(String text, float x, float y) {
        Op op = new Op();
        op.type = OP_TEXT;
        op.text = text;
        op.a = x;
        op.b = y;
        op.color = color;
        ops.add(op);
    }

    public void drawChar(char c, float x, float y) {
        drawText(String.valueOf(c), x, y);
    }

    public synchronized void drawUnderline(float x1, float y1, float x2, float y2) {
        Op op = new Op();
        op.type = OP_LINE;
        op.a = x1;
        op.b = y1;
        op.c = x2;
        op.d = y2;
        op.color = color;
        ops.add(op);
    }

    public synchronized void fillHighlight(float left, float top, float right, float bottom, int fillColor) {
        Op op = new Op();
        op.type = OP_FILL;
        op.a = left;
        op.b = top;
        op.c = right;
        op.d = bottom;
        op.color = fillColor;
        ops.add(op);
    }

    /** Records an image of the page, drawn scaled into (left, top, right, bottom). */
    public synchronized void drawImage(android.graphics.Bitmap bitmap, float left, float top, float right, float bottom) {
        Op op = new Op();
        op.type = OP_IMAGE;
        op.bitmap = bitmap;
        op.a = left;
        op.b = top;
        op.c = right;
        op.d = bottom;
        ops.add(op);
    }

    public void addHighlight(HighlightParagraph paragraph) {
        paragraphs.add(paragraph);
    }

    public void setHighlights(List<HighlightRect> highlights) {
        this.highlights = highlights;
    }

    /** The x and y of the drawn characters, in pairs. */
    public float[] getPositions() {
        return positions;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    /**
     * Plays the record back. Text uses the paint with the recorded color when one was set; the
     * paint's own color is restored afterwards.
     */
    public synchronized void draw(Canvas canvas, Paint paint) {
        int saved = paint.getColor();
        Paint.Style style = paint.getStyle();
        if (highlights != null) {
            paint.setStyle(Paint.Style.FILL);
            for (HighlightRect h : highlights) {
                paint.setColor(h.color);
                canvas.drawRect(h.rect, paint);
            }
        }
        for (Op op : ops) {
            switch (op.type) {
                case OP_FILL:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(op.color);
                    canvas.drawRect(op.a, op.b, op.c, op.d, paint);
                    break;
                case OP_IMAGE:
                    if (op.bitmap != null && !op.bitmap.isRecycled()) {
                        canvas.drawBitmap(op.bitmap, null, new RectF(op.a, op.b, op.c, op.d), paint);
                    }
                    break;
                case OP_LINE:
                    paint.setColor(op.color != 0 ? op.color : saved);
                    canvas.drawLine(op.a, op.b, op.c, op.d, paint);
                    break;
                default:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(op.color != 0 ? op.color : saved);
                    canvas.drawText(op.text, op.a, op.b, paint);
                    break;
            }
        }
        paint.setColor(saved);
        drawQueuedText(canvas, paint);
        paint.setStyle(style);
        busy = false;
    }

    /** Forgets what was drawn; the page is laid out again. */
    public synchronized void reset() {
        ops.clear();
        positions = null;
        queuedText.clear();
        queuedPositions.clear();
    }

    /** Forgets the drawing and the paragraphs. */
    public synchronized void clear() {
        reset();
        paragraphs.clear();
        highlights = null;
        busy = false;
    }

    public void release() {
        clear();
    }

    /** Characters queued by text paragraphs per buffer key, with their x,y pairs. */
    private final android.util.SparseArray<StringBuffer> queuedText = new android.util.SparseArray<>();

    private final android.util.SparseArray<float[]> queuedPositions = new android.util.SparseArray<>();

    /** The characters queued under key; paragraphs append to it. */
    public synchronized StringBuffer getText(int key) {
        StringBuffer text = queuedText.get(key);
        if (text == null) {
            text = new StringBuffer();
            queuedText.put(key, text);
        }
        return text;
    }

    /** The x,y pairs of the characters queued under key, or null before any. */
    public synchronized float[] getPositions(int key) {
        return queuedPositions.get(key);
    }

    public synchronized void setPositions(int key, float[] positions) {
        queuedPositions.put(key, positions);
    }

    /** Draws the queued characters, each at its own position, in the paint's color. */
    private void drawQueuedText(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < queuedText.size(); i++) {
            StringBuffer text = queuedText.valueAt(i);
            float[] pos = queuedPositions.get(queuedText.keyAt(i));
            int count = pos == null ? 0 : Math.min(text.length(), pos.length / 2);
            if (count > 0) {
                char[] chars = new char[count];
                text.getChars(0, count, chars, 0);
                canvas.drawPosText(chars, 0, count, pos, paint);
            }
        }
    }

    /** Draws the page background. */
    public void drawBackground(Canvas canvas) {
        com.tormelin.bookread.text.PageBackground.getInstance().drawFullBackground(canvas);
    }

    /** Plays the text record back unless the drawing was cancelled. */
    public void drawText(Canvas canvas, Paint paint, com.tormelin.common.data.Cancellable cancellable) {
        if (cancellable == null || !cancellable.isCancelled()) {
            draw(canvas, paint);
        }
    }

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Draws the note highlights of the page's paragraphs over its text. */
    public void drawOverlay(TextPage page, Canvas canvas) {
        for (HighlightParagraph paragraph : paragraphs) {
            paragraph.drawHighlights(canvas, overlayPaint);
        }
    }
}
