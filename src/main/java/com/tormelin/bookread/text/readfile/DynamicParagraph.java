package com.tormelin.bookread.text.readfile;

/** A paragraph that lays its lines out itself, with its own line height. */
public interface DynamicParagraph {

    /** The paragraph's line height; 0 or less uses the reader's text size. */
    float getLineHeight();

    /** The y where the line at y is drawn. */
    float getLineYAt(float y);

    int getLineIndexAtY(float y);
}
