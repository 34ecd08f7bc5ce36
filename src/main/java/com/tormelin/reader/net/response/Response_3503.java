package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.Banner;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.beandata.credit.JiFenTaskItem;

import java.util.ArrayList;

/** The points centre (3503): the user, the week's sign-in days, tasks, shop items and banners. */
public class Response_3503 {
    public String nick;
    public String headUrl;
    public String headFrameUrl;
    public boolean isVip;
    public String vipImg;
    /** The user's points. */
    public int myJiFen;
    /** Days signed in a row. */
    public int signDays;
    public ArrayList<DateInfo> dateInfos;
    public ArrayList<JiFenTaskItem> taskItems;
    public ArrayList<JiFenTaskItem> baseTaskItems;
    public ArrayList<JiFenShopItem> shopItems;
    public ArrayList<Banner> games;
    public ArrayList<Banner> banners;
}
