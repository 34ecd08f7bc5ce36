package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): which views of a native ad layout take clicks. */
public class ATNativePrepareInfo {
    private View parentView;
    private View titleView;
    private View descView;
    private View ctaView;
    private List<View> clickViewList = new ArrayList<>();

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }
}
