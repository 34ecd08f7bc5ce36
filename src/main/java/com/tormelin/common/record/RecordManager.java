package com.tormelin.common.record;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the work in progress (actions that are still running), so error reports can say what the
 * app was doing. Each process run has its own record id.
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private final List<Recordable> records = new ArrayList<>();
    private final String recordId = UUID.randomUUID().toString();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Recordable record) {
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    public synchronized void remove(Recordable record) {
        records.remove(record);
    }

    public synchronized void clear() {
        records.clear();
    }

    /** All records, one line each, oldest first. */
    public synchronized String getRecords() {
        StringBuilder sb = new StringBuilder();
        for (Recordable record : records) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(record.getActionType()).append(": ").append(record.getRecordInfo());
        }
        return sb.toString();
    }

    /** The newest record, or "". */
    public synchronized String getCurrentRecord() {
        if (records.isEmpty()) {
            return "";
        }
        Recordable record = records.get(records.size() - 1);
        return record.getActionType() + ": " + record.getRecordInfo();
    }

    public String getRecordId() {
        return recordId;
    }
}
