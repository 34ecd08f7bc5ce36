package com.tormelin.bookread.note;

/** Note state of one reader screen. */
public class NoteManager {
}
