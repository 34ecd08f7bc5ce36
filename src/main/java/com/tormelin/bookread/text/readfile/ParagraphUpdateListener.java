package com.tormelin.bookread.text.readfile;

/**
 * Told that the content of a view paragraph changed. Each kind of change has its own call; a
 * listener overrides the ones it handles.
 */
public interface ParagraphUpdateListener {

    /** The paragraph must be drawn again. */
    default void notifyParagraph() {
    }

    /** The panel data changed; toHeader scrolls it back to its start. */
    default void onUpdate(boolean toHeader) {
    }

    /** A view of the panel changed (an icon was loaded): the paragraph is drawn again. */
    default void onViewUpdate() {
        notifyParagraph();
    }

    /** The panel must reload its data. */
    default void onRefresh() {
    }
}
