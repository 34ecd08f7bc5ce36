package com.tormelin.bookread;

/** Reading helper state of one reader screen. */
public class BookReadAssist {
}
