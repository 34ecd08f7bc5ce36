package com.tormelin.reader.net.json;

import com.tormelin.beandata.response.PandaAdvInfo;

/** The cold-start splash (1035): the picture at imgUrl, shown duration seconds, href on tap. */
public class Response_1035 extends PandaAdvInfo {
    public String imgUrl;
}
