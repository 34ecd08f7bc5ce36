package com.tormelin.bookread.text;

/** Phone call states that pause and resume listening. */
public interface CallStateListener {

    interface Callback {
        void onCallStarted();

        void onCallEnded();
    }
}
