package com.tormelin.bookread.text.readfile;

/** File reading state of one reader screen. */
public class ReadFileHelper {
}
