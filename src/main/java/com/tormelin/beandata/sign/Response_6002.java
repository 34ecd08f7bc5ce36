/*
 * A sign-in calendar: whether signing is done and a list of SignItem entries. Each entry splits
 * its money, gift and JiFen rewards into base, sign card and ext parts, plus totals, and carries
 * flags for today, signed and last day.
 */
package com.tormelin.beandata.sign;

import java.util.List;

public class Response_6002 {
    public boolean hasSigned;
    public List<SignItem> items;

    public static class SignItem {
        public String title;
        public boolean isToday;
        public boolean hasSigned;
        public boolean isLastDay;
        public int dayFlag;
        public int gainMoney;
        public int gainGift;
        public int gainJiFen;
        public int signCardGainMoney;
        public int signCardGainGift;
        public int signCardGainJiFen;
        public int extGainMoney;
        public int extGainGift;
        public int extGainJiFen;
        /**
         * Nothing here adds the base, sign card and ext parts into these totals; they hold
         * whatever the reply or the setters put there.
         */
        public int totalGainMoney;
        public int totalGainGift;
        public int totalGainJiFen;

        public void setTotalGainMoney(int totalGainMoney) {
            this.totalGainMoney = totalGainMoney;
        }

        public void setTotalGainGift(int totalGainGift) {
            this.totalGainGift = totalGainGift;
        }

        public void setTotalGainJiFen(int totalGainJiFen) {
            this.totalGainJiFen = totalGainJiFen;
        }
    }
}
