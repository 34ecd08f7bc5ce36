/*
 * A fans bar: a reward URL and the top fans ranking list.
 */
package com.tormelin.beandata.book;

import java.util.List;

public class FansBar {
    public String RewardUrl;
    public List<FansRankResponse> topFansRank;
}
