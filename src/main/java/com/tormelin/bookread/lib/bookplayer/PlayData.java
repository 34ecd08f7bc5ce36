package com.tormelin.bookread.lib.bookplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The text queued for reading aloud: pieces of paragraphs with the paragraph's chapter offset
 * (-2 for inserted paragraphs) and the character range taken from it.
 */
public class PlayData {

    public static class Piece {
        public final long offset;
        public final String text;
        public final int start;
        public final int end;

        Piece(long offset, String text, int start, int end) {
            this.offset = offset;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    private long startOffset = -1;

    private int startIndex = -1;

    public void add(long offset, String text, int start, int end) {
        pieces.add(new Piece(offset, text, start, end));
        startOffset = offset;
        startIndex = end;
    }

    public boolean hasData() {
        return !pieces.isEmpty();
    }

    /** The queued pieces, in reading order. */
    public List<Piece> getPieces() {
        return pieces;
    }

    /** Where the next fill continues: the paragraph offset after the last queued piece. */
    public long getStartOffset() {
        return startOffset;
    }

    /** The character in that paragraph where the next fill continues. */
    public int getStartIndex() {
        return startIndex;
    }

    /** Empties the queue, remembering where its last piece ended so reading goes on from there. */
    public void reset() {
        if (!pieces.isEmpty()) {
            Piece last = pieces.get(pieces.size() - 1);
            startOffset = last.offset;
            startIndex = last.end;
        }
        pieces.clear();
    }
}
