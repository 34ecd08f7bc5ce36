package com.tormelin.welfare.data;

import java.util.ArrayList;
import java.util.Objects;

/** The reward dialog after signing in (5302) or making up a day (5303). */
public class WelfareSignGetRewardDataVo {
    public String title;
    public String subTitle;
    public String remark;
    /** Status as the server spells it: 1 reward given. */
    public int stauts;
    /** The extra reward has been taken. */
    public boolean hasGet;
    public ArrayList<WelfareSignRewardInfoVo> rewardList = new ArrayList<>();
    public String btnTitle;
    public boolean btnTitleIsPrice;
    public boolean btnEnable = true;
    public String btnLink;
    public String itemId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public void setBtnEnable(boolean btnEnable) {
        this.btnEnable = btnEnable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, subTitle, remark, stauts, hasGet, rewardList, btnTitle, btnTitleIsPrice, btnEnable,
                btnLink, itemId);
    }
}
