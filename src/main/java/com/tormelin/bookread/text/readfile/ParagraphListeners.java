package com.tormelin.bookread.text.readfile;

public class ParagraphListeners {

    /** Tells the listener, when it is a paragraph update listener, that its paragraph changed. */
    public static void notifyListener(Object listener) {
        if (listener instanceof ParagraphUpdateListener) {
            ((ParagraphUpdateListener) listener).notifyParagraph();
        }
    }
}
