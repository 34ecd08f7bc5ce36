package com.tormelin.common.record;

/** RecordManager under the name the pay and download code use. */
public class RecordHelper extends RecordManager {
}
