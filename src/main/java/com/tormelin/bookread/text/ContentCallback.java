package com.tormelin.bookread.text;

/** Gets text loaded in the background, for example the text of a note's range. */
public interface ContentCallback {
    void onResult(String result);
}
