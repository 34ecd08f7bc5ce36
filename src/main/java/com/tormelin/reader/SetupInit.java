package com.tormelin.reader;

import android.app.Application;

import com.tormelin.bookread.ReaderApp;

/** Gives the reader module its context as soon as the main process is set up. */
public class SetupInit {

    public static void init(Application application) {
        ReaderApp.init(application);
    }
}
