/*
 * Plain holders for one laid-out paragraph: a ParagraphData owns a list of LineData, and each
 * LineData owns a list of SegmentData, each with its text, top, x and width. Layout code fills
 * them through the setters and by adding to the lists that the getters return. None of the classes
 * checks or computes any value.
 */
package com.tormelin.bookread.text.textpanel;

import java.util.ArrayList;
import java.util.List;

/** Result of laying out a paragraph: its lines, each split into positioned text segments. */
public class TxtLayoutData {

    /**
     * Every field starts as null or zero until its setter runs, and nothing ties width or x to the
     * segment's text.
     */
    public static class SegmentData {
        private String text;
        private int top;
        private float x;
        private float width;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }

    public static class LineData {
        private String text;
        /**
         * Final and created empty, and getSegments returns this same list, so segments are added
         * to it directly; the line's text is kept apart from it.
         */
        private final List<SegmentData> segments = new ArrayList<>();

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public List<SegmentData> getSegments() {
            return segments;
        }
    }

    public static class ParagraphData {
        private final boolean title;
        private int lineHeight;
        private int height;
        /**
         * The same list rule holds as for segments; lineHeight and height stay 0 until set, and
         * title cannot change after construction.
         */
        private final List<LineData> lines = new ArrayList<>();

        public ParagraphData(boolean title) {
            this.title = title;
        }

        public boolean isTitle() {
            return title;
        }

        public void setLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
        }

        public int getLineHeight() {
            return lineHeight;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public List<LineData> getLines() {
            return lines;
        }
    }
}
