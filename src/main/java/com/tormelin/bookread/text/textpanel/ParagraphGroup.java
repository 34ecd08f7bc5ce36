package com.tormelin.bookread.text.textpanel;

/** Paragraphs laid out together for one page; interrupting the group stops their layout. */
public class ParagraphGroup {

    private volatile boolean interrupted;

    public void setInterrupt(boolean interrupt) {
        interrupted = interrupt;
    }

    public boolean isInterrupted() {
        return interrupted;
    }
}
