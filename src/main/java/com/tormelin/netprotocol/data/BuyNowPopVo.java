/*
 * A buy-now pop-up: its title, link and list of options.
 */
package com.tormelin.netprotocol.data;

import java.util.ArrayList;

public class BuyNowPopVo {
    public String popTitle;
    public String href;
    public ArrayList<BuyNowPopListVo> popBuyNowList;
}
