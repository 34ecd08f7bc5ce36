package com.tormelin.reader.common;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.reader.ApplicationReader;

/** Sets up the reader module on the first screen; ReaderSetup then reports it initialized. */
public class ReaderInit {

    public static void init() {
        ReaderApp.init(ApplicationReader.appContext);
        ReaderSetup.setInitialized();
    }
}
