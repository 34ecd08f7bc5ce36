/*
 * Serializable ad settings: link, duration, the int isFllScreen, a saved file path and tracking
 * data.
 */
package com.tormelin.beandata.response;

import java.io.Serializable;

public class PandaAdvInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String href;
    public int duration;
    public int isFllScreen;
    public String saveFilePath;
    public String sensorsData;
}
