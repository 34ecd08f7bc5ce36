package com.tormelin.commonlib.callback;

/** Common base of the app's listener objects. */
public class BaseCallback {
}
