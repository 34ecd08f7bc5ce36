/*
 * A task card: show flag, task id, texts, button name, image, action and sensorsData.
 */
package com.tormelin.beandata.newwelfare;

public class Response_3907 {
    public boolean isShow;
    public long taskId;
    public String title;
    public String subTitle;
    public String btnName;
    public String imgUrl;
    public String ndAction;
    public String sensorsData;
}
