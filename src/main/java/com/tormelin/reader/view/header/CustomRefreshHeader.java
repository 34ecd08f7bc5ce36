package com.tormelin.reader.view.header;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;

/** The pull-to-refresh header of every list of the app: the classic arrow and text, no time. */
public class CustomRefreshHeader extends ClassicsHeader {

    public CustomRefreshHeader(Context context) {
        super(context);
        setEnableLastTime(false);
    }
}
