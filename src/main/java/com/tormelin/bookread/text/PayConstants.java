package com.tormelin.bookread.text;

/** Request codes of the reader's pay screens. */
public class PayConstants {

    public static class Codes {
        /** Buying the whole book. */
        public static final int BUY_WHOLE_BOOK = 4303;
    }
}
