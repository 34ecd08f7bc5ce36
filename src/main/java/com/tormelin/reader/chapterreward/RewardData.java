/*
 * Barrage data item that pairs a reward record with optional override text; every instance reports
 * type 0.
 */
package com.tormelin.reader.chapterreward;

import com.orient.tea.barragephoto.model.DataSource;

import com.tormelin.beandata.readend.TodayBookUserReward;

public class RewardData implements DataSource {
    public TodayBookUserReward reward;
    public String text;

    @Override
    public int getType() {
        return 0;
    }
}
