package com.tormelin.bookread.text;

/** Playback interruptions, such as a phone call, that the reader reacts to. */
public class PlayStateNotifier {

    public interface Listener {
        /** The phone rings: playback must stop. */
        void onInterrupted();

        /** A call is on: playback stays paused. */
        void onSuspended();

        /** The phone is idle again. */
        void onRecovered();
    }
}
