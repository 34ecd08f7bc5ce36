package com.tormelin.frame.activity;

/** Per-screen helper object that an activity may keep; it holds no state of its own yet. */
public class ActivityHelper {
}
