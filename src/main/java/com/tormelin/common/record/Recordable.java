package com.tormelin.common.record;

/** Work in progress that error reports list (see RecordManager). */
public interface Recordable {
    String getActionType();

    /** A line describing the work, for error reports. */
    String getRecordInfo();
}
