package com.tormelin.commonlib.common;

import android.content.Context;

import com.tormelin.MetaDataUtil;

/**
 * The distribution channel the app was built for, from the manifest's "channel" meta-data.
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return MetaDataUtil.getMetaData(context, "channel");
    }
}
