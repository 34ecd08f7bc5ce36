/*
 * One ranked fan: head image, head frame image and nickname.
 */
package com.tormelin.beandata.book;

public class FansRankResponse {
    public String headImg;
    public String headFrameImg;
    public String nick;
}
