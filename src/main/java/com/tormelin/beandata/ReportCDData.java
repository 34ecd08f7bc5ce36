package com.tormelin.beandata;

import java.util.HashMap;

/**
 * A timing sample posted by a screen's view model and reported to analytics by its fragment.
 */
public class ReportCDData {
    public long position;
    public int type;
    public long time;
    public HashMap hashMap;

    public ReportCDData() {
    }

    public ReportCDData(long position, int type, long time) {
        this.position = position;
        this.type = type;
        this.time = time;
    }

    public ReportCDData(long position, int type, long time, HashMap hashMap) {
        this(position, type, time);
        this.hashMap = hashMap;
    }
}
