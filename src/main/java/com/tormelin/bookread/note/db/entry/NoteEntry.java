package com.tormelin.bookread.note.db.entry;

/** A saved note row. Locations are character offsets in the chapter. */
public class NoteEntry {

    public String bookId;

    public String chapterId;

    public String chapterIndex;

    public long noteBeginLocation;

    public long noteEndLocation;

    public String noteContent;

    public int color;
}
