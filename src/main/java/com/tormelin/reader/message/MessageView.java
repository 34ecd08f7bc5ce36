package com.tormelin.reader.message;

/** The chat screen as seen by what produces content for it (text, picked pictures). */
public interface MessageView {
    /** Sends content: a text, or the path of a picture file. */
    void onSendContent(String content);
}
