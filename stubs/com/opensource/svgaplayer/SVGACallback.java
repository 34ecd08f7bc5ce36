package com.opensource.svgaplayer;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): playback events. c is onFinished and b onRepeat, under the shrunk callers' names. */
public interface SVGACallback {
    void onPause();

    void c();

    void b();

    void onStep(int frame, double percentage);
}
