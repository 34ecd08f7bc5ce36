package com.tormelin.content.popupwindow;

/** Declared by the reader screen; it holds no behaviour of its own. */
public class ContentPopupWindow {
}
