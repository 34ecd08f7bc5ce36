package com.tormelin.beandata.vip;

import java.util.ArrayList;
import java.util.List;

public class Response_10301 {
    public String paySource;
    public String vipTitle;
    public String svipTitle;
    public ArrayList<Response_10301_ChargeItem> vipItems;
    public ArrayList<Response_10301_ChargeItem> svipItems;
    public ArrayList<Response_10301_ChargeItem> upVipItems;
    public VipBtnInfo vipBtnInfo;
    public VipUpSvip vipUpSvipInfo;

    /** The SVIP items, shown on the SVIP tab. */
    public List<Response_10301_ChargeItem> getItems() {
        return svipItems;
    }

    /** True when the user can upgrade VIP to SVIP, that is when upgrade items are offered. */
    public boolean canUpSvip() {
        return upVipItems != null && !upVipItems.isEmpty();
    }

    public static class Response_10301_ChargeItem {
        public String shopItem;
        public String itemId;
        public int needMoney;
    }

    public static class VipBtnInfo {
        public boolean vipIsBuy;
        public boolean svipIsBuy;
        public boolean upSvipIsBuy;
    }

    public static class VipUpSvip {
        public int vipUpMonth;
        public String svipWebUrl;
    }
}
