/*
 * Hands back the channel name that ChannelUtil reads from the manifest meta-data.
 */
package com.tormelin.commonlib.common;

import android.content.Context;

public class ChannelUtils {

    public static String getChannelName(Context context) {
        return ChannelUtil.getChannel(context);
    }
}
