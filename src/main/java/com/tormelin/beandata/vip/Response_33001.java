/*
 * Holds pairs of fields, one plain and one with Vip in its name, for user info, reward task and
 * icon-text list, plus a banner and two forms that share the Form holder.
 */
package com.tormelin.beandata.vip;

import java.util.ArrayList;

public class Response_33001 {
    public int showVipView;
    public UserInfo1 uInfo;
    public UserInfo1 vipUInfo;
    public VipRewardTask rewardTask;
    public VipRewardTask rewardTaskVip;
    public ArrayList<IconTextItem> iconTextItems;
    public ArrayList<IconTextItem> iconVipTextItems;
    public Banner banner;
    public Form bookForm;
    public Form cateForm;

    public static class Banner {
        public String imgUrl;
        public String jumpUrl;
    }

    /**
     * Used for both bookForm and cateForm, so each form carries both a books list and a vipCates
     * list of FormItem.
     */
    public static class Form {
        public String title;
        public String moreText;
        public String moreUrl;
        public ArrayList<FormItem> books;
        public ArrayList<FormItem> vipCates;
    }

    public static class FormItem {
        public String url;
        public String imgUrl;
        public String title;
    }
}
