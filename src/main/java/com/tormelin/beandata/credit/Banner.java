/*
 * A banner with an id, image URL and link.
 */
package com.tormelin.beandata.credit;

public class Banner {
    public long id;
    public String imgUrl;
    public String href;
}
