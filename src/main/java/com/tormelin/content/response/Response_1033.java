/*
 * Wraps one popup description, which stays null unless set.
 */
package com.tormelin.content.response;

public class Response_1033 {
    public HalfScreenExtraAdPopVo extraAdPop;
}
