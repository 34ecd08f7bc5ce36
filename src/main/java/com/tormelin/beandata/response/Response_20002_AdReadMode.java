/*
 * Lists the ad units offered, each a Response_20002_AdUnitItem.
 */
package com.tormelin.beandata.response;

import java.util.List;

public class Response_20002_AdReadMode {
    public List<Response_20002_AdUnitItem> unitIds;
}
