/*
 * Holds the panel's recharge areas, an optional zone group, subscription modules and pay channels;
 * priority and subscribeUiStyle pick the layout. After a cached copy is loaded,
 * updateLocalCacheTime visits every price item in mixingArea, in zoneInfoGroup.mixingArea and in
 * each module's svip and newBonus. It moves each countdown end to cacheTime plus the remaining
 * seconds, so the time spent in the cache counts against the offer.
 */
package com.tormelin.beandata.response;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.shop.RechargeGroupVo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop shown in the chapter pay panel.
 */
public class Response_20002_NewShopScreen {
    /**
     * A priority never set stays 0 and so reads as PRIORITY_MAIN.
     */
    public static final int PRIORITY_MAIN = 0;
    /** Subscriptions are laid out first. */
    public static final int PRIORITY_SUB = 1;
    /**
     * Values of subscribeUiStyle; any value other than 1 or 2 matches neither isVerticalStyle nor
     * isPageStyle.
     */
    public static final int STYLE_VERTICAL = 1;
    /** Subscriptions are paged and cannot be expanded. */
    public static final int STYLE_PAGE = 2;

    public int pageStyle;
    public int subscribeUiStyle;
    public int priority;
    public boolean shopEntranceIsShow;
    public String paySource;
    public ArrayList<ThirdPayInfo> payInfoList;
    public List<RechargeMixingAreaVo> mixingArea;
    public ArrayList<SubscribeModule> subscribeModuleList;
    public RechargeGroupVo zoneInfoGroup;
    public NoDataBtn noDataBtn;

    public int getPriority() {
        return priority;
    }

    public boolean isVerticalStyle() {
        return subscribeUiStyle == STYLE_VERTICAL;
    }

    /** The subscriptions are shown as pages. */
    public boolean isPageStyle() {
        return subscribeUiStyle == STYLE_PAGE;
    }

    /** Anchors every countdown in the shop at the time the cached response was saved. */
    public void updateLocalCacheTime(long cacheTime) {
        // updateAreas returns on a null list, so a shop without mixingArea or without a zone group
        // is skipped.
        updateAreas(mixingArea, cacheTime);
        if (zoneInfoGroup != null) {
            updateAreas(zoneInfoGroup.mixingArea, cacheTime);
        }
        if (subscribeModuleList != null) {
            for (SubscribeModule module : subscribeModuleList) {
                // Only svip and newBonus carry prices; a module's banner has no countdown to
                // anchor.
                update(module.svip, cacheTime);
                update(module.newBonus, cacheTime);
            }
        }
    }

    /**
     * Anchors the coin pack, card, SVIP and VIP item of each area; null items are skipped by
     * update.
     */
    private static void updateAreas(List<RechargeMixingAreaVo> areas, long cacheTime) {
        if (areas == null) {
            return;
        }
        for (RechargeMixingAreaVo area : areas) {
            update(area.chargeItem, cacheTime);
            update(area.svip, cacheTime);
            update(area.vip, cacheTime);
            update(area.newBonus, cacheTime);
        }
    }

    /**
     * Example: cacheTime 1,000,000 ms and actLeftTime 60 give an end of 1,060,000 ms. Items still
     * waiting for exposure keep showing actLeftTime until reset.
     */
    private static void update(AbsMoneyPrice item, long cacheTime) {
        if (item != null) {
            item.updateLocal(cacheTime);
        }
    }

    public static class NoDataBtn {
        public String title;
        public String link;
    }
}
