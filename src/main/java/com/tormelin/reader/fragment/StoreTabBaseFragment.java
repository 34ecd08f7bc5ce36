/*
 * Keeps the channel and scheme id a store tab is opened with and derives tracking values from
 * them. onCreate fills both from the arguments Bundle, so the other methods see channel data only
 * after it has run. getLoadTimePosition caches a number parsed from the channel's extData in the
 * inherited loadTimePosition field.
 */
package com.tormelin.reader.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.base.BaseFragment;

import java.util.HashMap;

public abstract class StoreTabBaseFragment<D extends ViewBinding> extends BaseFragment<D> {

    protected Response140.ChannelDto channelDto;

    public int schemeId;

    public static String channelKeyArg = "channel_key";
    public static String schemeIdKeyArg = "scheme_id_key";

    // Parsed once from the "loadtimeposition=<value>" entry of the channel's extData.
    @Override
    public long getLoadTimePosition() {
        if (loadTimePosition == 0
                && channelDto != null
                && !TextUtils.isEmpty(channelDto.extData)
                && channelDto.extData.contains("loadtimeposition")) {
            // Example: extData "a=1&loadtimeposition=3" splits into "a=1" and
            // "loadtimeposition=3", and the second yields 3. A cached 0, including a parsed 0,
            // counts as not yet parsed, so parsing repeats on every call.
            final String[] split = channelDto.extData.split("&");
            for (String value : split) {
                if (value.contains("loadtimeposition")) {
                    try {
                        // An entry without "=" throws ArrayIndexOutOfBoundsException and a
                        // non-number throws NumberFormatException; both are logged and keep the
                        // earlier value. When several entries match, the last parseable one wins.
                        loadTimePosition = Long.parseLong(value.split("=")[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        LogUtils.logError(e);
                    }
                }
            }
        }
        return loadTimePosition;
    }

    /** Reports the page's exposure again (the store calls it for the tab shown). */
    public void onTracked() {
        onPageShow();
    }

    public HashMap buildChannelParams() {
        // Without a channel the map is returned empty.
        HashMap map = new HashMap();
        if (channelDto != null) {
            map.put("channelid", channelDto.channelId);
        }
        return map;
    }

    public String getTrackPosition() {
        if (channelDto != null) {
            return channelDto.trackPosition;
        } else {
            // Reached only without a channel, so getLoadTimePosition skips parsing and returns
            // whatever loadTimePosition already holds.
            return AnalyticsEvents.formatPosition(getLoadTimePosition(), "");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(channelKeyArg)) {
                // The sender must store the channel as a Serializable under channelKeyArg;
                // schemeId stays 0 when its key is absent.
                channelDto = (Response140.ChannelDto) arguments.getSerializable(channelKeyArg);
            }
            if (arguments.containsKey(schemeIdKeyArg)) {
                schemeId = arguments.getInt(schemeIdKeyArg, 0);
            }

        }
    }
}
