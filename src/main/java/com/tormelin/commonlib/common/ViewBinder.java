package com.tormelin.commonlib.common;

/** Holders of the views of a popup or dialog. */
public class ViewBinder {

    /** Finds its views in the root view once it exists. */
    public interface Initializer extends AbsPopupWindow.ViewHolder {
    }
}
