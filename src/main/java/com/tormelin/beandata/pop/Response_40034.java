package com.tormelin.beandata.pop;

/**
 * An ad popped up once on the main screen.
 */
public class Response_40034 {
    public long id;
    public String imgUrl;
    public String href;
}
