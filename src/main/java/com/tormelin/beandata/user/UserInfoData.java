package com.tormelin.beandata.user;

/**
 * The signed-in user's account, balance and settings as the server returns them.
 */
public class UserInfoData {
    public long userId;
    public String account;
    public String nickName;
    public String userHeadImg;
    public String headFrameUrl;
    public String eMail;
    public String phone;
    public int sex;
    public int defalutSexy;
    public int money;
    public int giftMoney;
    public boolean isVip;
    public VipData vip;
    public boolean signIn;
    public boolean isOpenSignPush;
    public boolean isAutoAccount;
    public boolean hasRealName;
    public boolean hasUMP;
    public int adInitType;
    public boolean langListIsShow;
    public boolean isInviteFriendsLink;
    public int rechargeOption;
    public String rechargeTag;
    public int userShopType;
    public BonusLink bonusLink;
    /** The tab opened at start, counted from 1. */
    public int defaultPage;
    /** 0: teen mode not offered, 1: offered and the tip should pop, 2: on, 3: off. */
    public int teenModeType;

    public int getDefaultPage() {
        return defaultPage;
    }

    public boolean isSupportTeenMode() {
        return teenModeType > 0;
    }

    public boolean isEnableTeenMode() {
        return teenModeType == 2;
    }

    public boolean needPopTeenMode() {
        return teenModeType == 1;
    }

    public void setTeenModeType(int teenModeType) {
        this.teenModeType = teenModeType;
    }

    public static class BonusLink {
        public String welfareCenterUrl;
        public String userCenterActionPointCenter;
    }
}
