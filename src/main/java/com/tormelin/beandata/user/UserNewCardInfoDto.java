package com.tormelin.beandata.user;

import com.tormelin.beandata.response.active.ActiveData;

/**
 * The coin bundle card offered on the user page.
 */
public class UserNewCardInfoDto extends ActiveData {
    public int total;
    public String bonusProportion;
    public String ndAction;
}
