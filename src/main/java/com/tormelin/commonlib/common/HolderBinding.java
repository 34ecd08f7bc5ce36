package com.tormelin.commonlib.common;

/** Holders of the views of a popup or dialog. */
public class HolderBinding {

    /** Finds its views in the root view once it exists. */
    public interface Bindable extends AbsPopupWindow.ViewHolder {
    }
}
