package com.tormelin.bookread.text.readfile;

/** Told by the chapter loading of the reader. */
public interface ChapterLoadListener {
}
