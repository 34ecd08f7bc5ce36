/*
 * Public fields only: a flag, two link strings, the new card, VIP and SVIP blocks, and three lists
 * whose element types are the small nested holders below.
 */
package com.tormelin.beandata.user;

import java.util.List;

public class Action_1201 {
    public boolean langListIsShow;
    public String inviteFriendsLink;
    public String inviteFriendsCodeLink;
    public UserNewCardInfoDto newCardInfo;
    public VipData vipInfo;
    public UserSvipDto svipInfo;
    public List<AssetItem> assetItems;
    public List<BtnItem> btnItems;
    public List<Banner> banners;

    /**
     * A number paired with a link.
     */
    public static class AssetItem {
        public int num;
        public String url;
    }

    public static class BtnItem {
        public int btnType;
        public int unRead;
        public String url;
        public String title;
        public String img;
    }

    public static class Banner {
        public String img;
        public String url;
    }
}
