package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.Response_40048_Items;

import java.util.ArrayList;

/** The lottery offered after signing in (40048): its prizes and whether a draw is left. */
public class Response_40048 {
    public ArrayList<Response_40048_Items> items = new ArrayList<>();
    public boolean canLottery;
    /** Link to the prizes won. */
    public String awardLog;
}
