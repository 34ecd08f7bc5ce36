/*
 * Lists store channels with a scheme id; each ChannelDto is Serializable, so a channel can be
 * serialized on its own, while the outer Response140 is not.
 */
package com.tormelin.beandata.bookstore;

import java.io.Serializable;
import java.util.ArrayList;

public class Response140 {
    public ArrayList<ChannelDto> channels;
    public int schemeId;

    public static class ChannelDto implements Serializable {
        public int channelId;
        public int channelType;
        public String title;
        public String extData;
        public String trackPosition;
    }
}
