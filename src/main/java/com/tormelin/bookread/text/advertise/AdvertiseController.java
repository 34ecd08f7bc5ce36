package com.tormelin.bookread.text.advertise;

/** Ad state of one reader screen; the screen keeps one per instance. */
public class AdvertiseController {
}
