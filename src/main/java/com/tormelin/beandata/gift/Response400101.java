package com.tormelin.beandata.gift;

import java.util.ArrayList;

/** The gifts a book can be sent (400101) and the latest gifts sent to it. */
public class Response400101 {
    public ArrayList<ResponseGift400101> gifts;
    public ArrayList<ResponseRecord400101> records;
}
