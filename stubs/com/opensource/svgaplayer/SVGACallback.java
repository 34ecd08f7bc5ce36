package com.opensource.svgaplayer;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): playback events. */
public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
