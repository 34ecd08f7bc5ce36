/*
 * A titled category block with a more link and its entries.
 */
package com.tormelin.beandata.newwelfare;

import java.util.List;

public class CategoryInfo {
    public String title;
    public String subTitle;
    public String moreUrl;
    public List<CategoryInfoList> categoryInfoList;
}
