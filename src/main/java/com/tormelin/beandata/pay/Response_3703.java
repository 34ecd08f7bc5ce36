/*
 * Charge options: pay source, a third-payment flag and URL, remaining time, and items each with a
 * price string, tip, default and coupon flags.
 */
package com.tormelin.beandata.pay;

import com.tormelin.beandata.response.ChargeItemOther;
import java.util.ArrayList;

public class Response_3703 {
    public String paySource;
    public boolean isShowThirdPayment;
    public String thirdPaymentUrl;
    public long remainingTime;
    public ArrayList<ChargeItem_3703> items;

    public static class ChargeItem_3703 {
        public int id;
        public String itemId;
        public String price;
        public String tipStr;
        public boolean isDfault;
        public boolean canUseCoupon;
        public ArrayList<ChargeItemOther> allItemIdList;
    }
}
