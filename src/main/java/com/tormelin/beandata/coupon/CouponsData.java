package com.tormelin.beandata.coupon;

import java.io.Serializable;

public class CouponsData implements Serializable {
    public long id;
}
