package com.tormelin.common.record;

/**
 * Owner of the records while the main screen lives; stop drops those not reported yet.
 */
public class RecordUploader {
    private static final RecordUploader INSTANCE = new RecordUploader();

    public static RecordUploader getInstance() {
        return INSTANCE;
    }

    public void stop() {
        RecordManager.getInstance().clear();
    }
}
