package com.tormelin.beandata.coupon;

import java.io.Serializable;

public class CouponsData implements Serializable {
    public int id;
    /** What the coupon gives, as shown to the user. */
    public String name;
    public String expireDate;
}
