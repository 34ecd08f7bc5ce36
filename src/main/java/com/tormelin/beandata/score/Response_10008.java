/*
 * Show and refresh flags, the current index, the tag list and an extra bonus.
 */
package com.tormelin.beandata.score;

import java.util.List;

public class Response_10008 {
    public boolean isShow;
    public boolean hasRefresh;
    public int index;
    public List<EvaluateTag> tagList;
    public AppEvaluateExtraBonus extraBonus;
}
