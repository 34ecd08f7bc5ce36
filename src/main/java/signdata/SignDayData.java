package signdata;

import com.tormelin.welfare.data.WelfareCenterDateInfoVo;
import com.tormelin.welfare.data.WelfareFullSignRewardInfoVo;
import com.tormelin.welfare.ui.adapter.sign.SignClientData;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the check-in calendar: a day (state 0 not signed, 1 signed, 2 can be made up) with
 * the rewards shown in it, or the full-sign reward (state 3). spanSize is the cell's width in
 * grid columns.
 */
public class SignDayData {
    public int state;
    public int spanSize;
    public WelfareCenterDateInfoVo dateInfo;
    public ArrayList<SignClientData> rewards = new ArrayList<>();
    public boolean isToday;
    public WelfareFullSignRewardInfoVo fullSignReward;
    /** The full-sign reward has been collected. */
    public boolean hasGet;

    public SignDayData(int state, int spanSize) {
        this.state = state;
        this.spanSize = spanSize;
    }

    /** The holder type of the cell (see WelfareSignAdapter), which is its state. */
    public int getViewType() {
        return state;
    }

    public boolean isToday() {
        return isToday;
    }

    public boolean isCompleted() {
        return hasGet;
    }

    public List<SignClientData> items() {
        return rewards;
    }

    public WelfareFullSignRewardInfoVo rewardInfo() {
        return fullSignReward;
    }
}
