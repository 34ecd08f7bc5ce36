/*
 * Holds a show flag together with its remark text and address.
 */
package com.tormelin.content.response;

public class DelAdInfo {
    public boolean isShowDelAd;
    public String delAdRemark;
    public String delAdUrl;
}
