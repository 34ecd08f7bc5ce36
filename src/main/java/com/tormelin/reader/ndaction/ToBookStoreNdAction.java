package com.tormelin.reader.ndaction;

/** "tobookstore()": the store tab of the main screen. */
public class ToBookStoreNdAction extends MainTabNdAction {

    @Override
    public String getActionType() {
        return "tobookstore";
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }
}
