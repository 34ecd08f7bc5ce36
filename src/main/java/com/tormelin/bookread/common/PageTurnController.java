package com.tormelin.bookread.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tormelin.bookread.text.warehouse.BitmapPool;

/**
 * The page turn of the page view. It follows the finger from the touch start and draws the
 * current page moved by the distance with the next (or previous) page under it. Directions: 2
 * next page, 1 previous page (as TextDraw reads them), 65 and 66 a cancelled turn to the next or
 * previous page, 0 none.
 * Distances are what is left for the animation to reach its end from the touch point.
 */
public class PageTurnController {

    public static final int NONE = 0;
    public static final int NEXT = 2;
    public static final int PREVIOUS = 1;
    public static final int CANCEL_NEXT = 65;
    public static final int CANCEL_PREVIOUS = 66;

    private int viewWidth = 1;
    private int viewHeight = 1;
    private final PointF startPoint = new PointF();
    private final PointF touchPoint = new PointF();
    private final PointF cornerPoint = new PointF();
    private int direction = NONE;
    private int turnMode;
    private boolean animating;
    private boolean prepared;
    private int touchAction;
    private Paint paint = new Paint();
    private int alpha = 255;
    private float offsetX;
    private float offsetY;
    private int touchSlop = 16;

    public void setViewSize(int w, int h) {
        viewWidth = Math.max(1, w);
        viewHeight = Math.max(1, h);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setTurnMode(int mode) {
        turnMode = mode;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setTouchAction(int action) {
        touchAction = action;
    }

    public int getTouchSlop() {
        return touchSlop;
    }

    public int getDirection() {
        return direction;
    }

    public int getTurnDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    /** Start point of an animated turn made without a finger: the edge it starts from. */
    public PointF getStartPoint(int turn) {
        return getInstantStartPoint(turn);
    }

    public void setStartPoint(float x, float y) {
        startPoint.set(x, y);
    }

    public void setTouchStart(float x, float y) {
        startPoint.set(x, y);
        touchPoint.set(x, y);
        prepared = true;
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(float x, float y, boolean fromUser) {
        touchPoint.set(x, y);
    }

    public void setCornerPoint(float x, float y) {
        cornerPoint.set(x, y);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /** Scroll-mode drag: the page moves by the offsets. */
    public void updateRolling(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void scrollTo(float x, float y) {
        updateRolling(x, y);
    }

    /**
     * A tap or drag decides the direction: on ACTION_UP a tap in the left third goes back, one in
     * the rest goes forward; a drag goes the way it moved, and back to the page when it is
     * shorter than a sixth of the width.
     */
    public int onTouch(float x, float y, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setTouchStart(x, y);
                direction = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.set(x, y);
                float dx = x - startPoint.x;
                if (direction == NONE && Math.abs(dx) > touchSlop) {
                    direction = dx < 0 ? NEXT : PREVIOUS;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchPoint.set(x, y);
                float moved = x - startPoint.x;
                if (direction == NONE) {
                    direction = x < viewWidth / 3f ? PREVIOUS : NEXT;
                } else if (moved != 0 && Math.abs(moved) < viewWidth / 6f) {
                    direction = direction == NEXT ? CANCEL_NEXT : CANCEL_PREVIOUS;
                }
                prepared = false;
                break;
            default:
                break;
        }
        return direction;
    }

    public void touchDown(float x, float y, boolean fromUser) {
        onTouch(x, y, MotionEvent.ACTION_DOWN);
    }

    public void touchMove(float x, float y, boolean fromUser) {
        onTouch(x, y, MotionEvent.ACTION_MOVE);
    }

    public void touchUp(float x, float y, boolean fromUser) {
        onTouch(x, y, MotionEvent.ACTION_UP);
    }

    public void updateTouch(float x, float y, boolean fromUser) {
        touchPoint.set(x, y);
    }

    public void finishTouch(float x, float y, boolean fromUser) {
        touchPoint.set(x, y);
        prepared = false;
    }

    public void instantDown(float x, float y) {
        touchDown(x, y, false);
    }

    public void instantMove(float x, float y) {
        touchMove(x, y, false);
    }

    public void instantUp(float x, float y) {
        touchUp(x, y, false);
    }

    /** Start point of a turn made without a finger (a key or a tap): the edge it starts from. */
    public PointF getInstantStartPoint(int turn) {
        return turn == PREVIOUS ? new PointF(1, viewHeight - 1) : new PointF(viewWidth - 1, viewHeight - 1);
    }

    /** Point from which the animation of the direction starts. */
    public PointF getTurnPoint(int turn) {
        return new PointF(touchPoint.x, touchPoint.y);
    }

    public void startCurl(float x, float y, boolean fromUser) {
        setTouchStart(x, y);
    }

    public void curlTo(float x, float y, boolean fromUser) {
        touchPoint.set(x, y);
    }

    public void endCurl(float x, float y, boolean fromUser) {
        finishTouch(x, y, fromUser);
    }

    public void startSlide(float x, float y) {
        setTouchStart(x, y);
    }

    public void slideTo(float x, float y) {
        touchPoint.set(x, y);
    }

    public void updateSlide(float x, float y) {
        touchPoint.set(x, y);
    }

    public void updateFlip(float x, float y, boolean fromUser) {
        touchPoint.set(x, y);
    }

    public void endSlide(float x, float y) {
        finishTouch(x, y, false);
    }

    public void finishAnimation() {
        animating = false;
        direction = NONE;
        offsetX = 0;
        offsetY = 0;
    }

    /** Animation time in ms: a full turn takes longer than a cancelled one. */
    public int getDuration(int turn) {
        return turn == CANCEL_NEXT || turn == CANCEL_PREVIOUS ? 200 : 350;
    }

    /** What is left to move from the touch point to the end of the turn. */
    public Point getTurnDistance(int turn) {
        float target;
        switch (turn) {
            case NEXT:
                target = -viewWidth - (touchPoint.x - startPoint.x);
                break;
            case PREVIOUS:
                target = viewWidth - (touchPoint.x - startPoint.x);
                break;
            default:
                target = -(touchPoint.x - startPoint.x);
                break;
        }
        return new Point((int) target, 0);
    }

    public Point getSlideDistance(int turn) {
        return getTurnDistance(turn);
    }

    public Point getScrollPoint(int turn) {
        return getTurnDistance(turn);
    }

    public Point getScrollPointAlt(int turn) {
        return getTurnDistance(turn);
    }

    /** Draws the turn: the moving page shifted by the drag, the page it uncovers under it. */
    public void drawTurn(Canvas canvas, BitmapPool current, BitmapPool next, int turn) {
        float dx = touchPoint.x - startPoint.x;
        int saved = paint.getAlpha();
        paint.setAlpha(alpha);
        if (turn == PREVIOUS || turn == CANCEL_PREVIOUS) {
            if (current != null) {
                current.draw(canvas, 0, 0, paint);
            }
            if (next != null) {
                next.draw(canvas, (int) (dx - viewWidth), 0, paint);
            }
        } else {
            if (next != null) {
                next.draw(canvas, 0, 0, paint);
            }
            if (current != null) {
                current.draw(canvas, (int) Math.min(0, dx), 0, paint);
            }
        }
        paint.setAlpha(saved);
    }

    /** The flip mode draws like the slide, with the moving page's edge shaded. */
    public void drawTurnFlip(Canvas canvas, BitmapPool current, BitmapPool next, int turn) {
        drawTurn(canvas, current, next, turn);
        float edge = turn == PREVIOUS || turn == CANCEL_PREVIOUS ? touchPoint.x - startPoint.x : viewWidth + Math.min(0, touchPoint.x - startPoint.x);
        Paint shade = new Paint();
        shade.setColor(0x22000000);
        canvas.drawRect(edge, 0, edge + 12, viewHeight, shade);
    }

    /**
     * The rolling (auto-scroll) mode: the next page shows above the roll line at the vertical
     * offset and the current page below it, with the line image along the edge.
     */
    public void drawPages(Bitmap line, Canvas canvas, BitmapPool current, BitmapPool next, int turn) {
        int y = (int) offsetY;
        if (current != null) {
            current.draw(canvas, 0, 0, paint);
        }
        if (next != null && y > 0) {
            canvas.save();
            canvas.clipRect(0, 0, viewWidth, y);
            next.draw(canvas, 0, 0, paint);
            canvas.restore();
        }
        if (line != null) {
            canvas.drawBitmap(line, null, new Rect(0, y - line.getHeight(), viewWidth, y), paint);
        }
    }
}
