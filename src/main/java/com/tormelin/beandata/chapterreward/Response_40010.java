/*
 * Reward data for a chapter: coin and reward amounts, add-more count with its limit, the user's
 * rank, and lists of add-more rules, user rewards, reward amounts and top fans.
 */
package com.tormelin.beandata.chapterreward;

import com.tormelin.beandata.book.FansRankResponse;
import com.tormelin.beandata.readend.TodayBookUserReward;
import java.util.ArrayList;

public class Response_40010 {
    public String actionUrl;
    public String bookCover;
    public int coin;
    public int rewardAmount;
    public int addRewardAmount;
    public int addMoreCount;
    public int addMoreLimit;
    public int currentUserRank;
    public ArrayList<AddMoreDetail> addMoreDetail;
    public AnInfo anInfo;
    public ArrayList<TodayBookUserReward> bookUserRewards;
    public ArrayList<RewardItem> rewards;
    public ArrayList<FansRankResponse> topFansRank;

    /**
     * Holds one reward amount as an int.
     */
    public static class RewardItem {
        public int reward;
    }

    public static class AddMoreDetail {
        public String ruleStr;
    }

    /**
     * A head image, a nickname and a message text.
     */
    public static class AnInfo {
        public String anHeadImg;
        public String anNick;
        public String message;
    }
}
