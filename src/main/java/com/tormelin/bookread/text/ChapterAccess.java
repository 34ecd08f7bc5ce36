package com.tormelin.bookread.text;

import java.util.LinkedHashSet;
import java.util.Set;

/** Which chapters were opened during this run of the app. */
public class ChapterAccess {

    public static class Recorder {

        private static final Recorder INSTANCE = new Recorder();

        private final Set<String> opened = new LinkedHashSet<>();

        public static Recorder getInstance() {
            return INSTANCE;
        }

        /** Records the chapter key ("bookId_chapterIndex"); true when it was not opened before. */
        public synchronized boolean record(String key) {
            return opened.add(key);
        }
    }
}
