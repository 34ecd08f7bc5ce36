package com.tormelin.bookread.lib.bookplayer;

/** Events of the listening player that the reader screen reacts to. */
public interface BookPlayerListener {

    void onTimerDialogRequested();

    /** Reading moved on; newPercent is the position in the chapter, 0 to 100. */
    void onProgressChanged(float newPercent);

    /** The chapter was read to its end; needJumpToNext asks the reader to open the next one. */
    void onChapterFinished(boolean needJumpToNext);

    void onPlayStarted();

    void onPlayPaused();

    void onPlayResumed();

    void onPlayStopped();

    void onSettingDialogRequested();

    /** Nothing is left to read. */
    void onAllFinished();

    /** The player entered (true) or left the listening state. */
    default void handleState(boolean listening) {
    }
}
