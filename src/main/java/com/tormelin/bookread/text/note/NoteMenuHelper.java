package com.tormelin.bookread.text.note;

/** Note menu state of one reader screen. */
public class NoteMenuHelper {
}
