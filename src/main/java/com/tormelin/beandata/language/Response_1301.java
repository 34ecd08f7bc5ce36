/*
 * Lists languages, each a LangInfo with an id and a name.
 */
package com.tormelin.beandata.language;

import java.util.ArrayList;

public class Response_1301 {
    public ArrayList<LangInfo> langInfoList;

    public static class LangInfo {
        public int langId;
        public String langName;
    }
}
