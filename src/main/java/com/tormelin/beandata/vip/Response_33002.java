/*
 * A config id, a rule text and a list of Response_33002_Book entries.
 */
package com.tormelin.beandata.vip;

import java.util.ArrayList;

public class Response_33002 {
    public long cfgId;
    public String rule;
    public ArrayList<Response_33002_Book> books;
}
