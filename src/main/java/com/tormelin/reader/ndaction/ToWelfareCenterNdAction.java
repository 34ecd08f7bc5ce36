package com.tormelin.reader.ndaction;

/** "towelfarecenter()": the welfare tab of the main screen (sign-in and tasks). */
public class ToWelfareCenterNdAction extends MainTabNdAction {

    @Override
    public String getActionType() {
        return "towelfarecenter";
    }

    @Override
    protected int getTabIndex() {
        return 2;
    }
}
