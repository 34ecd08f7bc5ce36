package com.fenberen.pay.base;

import java.util.List;

/** The pay channels the server offers, as the server names the fields. */
public class PayConfigs {
    public List<Channel> Channels;

    public static class Channel {
        /** The pay code (12 Google Play, 3 Alipay, 14 WeChat, ...). */
        public int PayCode;
        public int PayType;
        public int PayId;
        public String Name;
        public List<AmountLimit> AmountLimits;
    }

    /** An amount the channel accepts and the store item that charges it. */
    public static class AmountLimit {
        public int Value;
        public String ItemId;
    }
}
