package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A box on the page with a height, that can take touches and may be shown by a view (pay
 * panels, ads, recommended books). Heights and offsets are in pixels.
 */
public interface ContentBox {

    /** Handles a touch at (x, y) in page coordinates; true when it was used. */
    default boolean onTouch(float x, float y, int action) {
        return handleTouch(x, y, action);
    }

    /** Same as onTouch, for boxes that handle touches under this name. */
    default boolean handleTouch(float x, float y, int action) {
        return false;
    }

    /** The view that shows the box, or null for a box that is drawn on the page. */
    View getView();

    /** Height of the box. */
    default float getHeight() {
        return getItemHeight();
    }

    default float getItemHeight() {
        View v = getView();
        return v == null ? 0 : v.getHeight();
    }

    /** Height used when the box is laid out at (x, y) on a page of drawHeight. */
    default float measureHeight(float x, float y, int drawHeight) {
        return getHeight();
    }

    default float getLayoutHeight() {
        return getHeight();
    }

    default float getTextHeight() {
        return getHeight();
    }

    /** Top of the box on its page. */
    default float getTop() {
        return 0;
    }

    /** True when y lies inside the box. */
    default boolean containsY(int pointX, float y) {
        return y >= getTop() && y < getTop() + getHeight();
    }

    /** Moves the box down by the part that does not fit above y on a page of the size. */
    default float getBoxOffset(float x, float y, int size) {
        return Math.max(0, y + getHeight() - size);
    }

    /** How far the box runs past the page bottom leftY when placed at y. */
    default float getOverflowOffset(float x, float y, int leftY) {
        return Math.max(0, y + getHeight() - leftY);
    }

    /** Lays the box out at (left, top); returns the y under it. */
    default float layout(float left, float top, int maxYForContent) {
        return top + getHeight();
    }

    /** Same as layout, for boxes that lay out under this name. */
    default float layoutAt(float left, float top, int maxYForContent) {
        return layout(left, top, maxYForContent);
    }

    /** Places the box at (left, top) on a page of maxYForContent; returns the y under it. */
    default float draw(float left, float top, int maxYForContent) {
        return layoutAt(left, top, maxYForContent);
    }

    /** Draws the box; a box shown by a view draws nothing. */
    default void draw(Canvas canvas, Paint paint) {
    }
}
