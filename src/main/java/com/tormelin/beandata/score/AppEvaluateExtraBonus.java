/*
 * Bonus texts for an app evaluation, with a button string and ndaction.
 */
package com.tormelin.beandata.score;

public class AppEvaluateExtraBonus {
    public String btnStr;
    public String coinsStr;
    public String tips;
    public String ndaction;
}
