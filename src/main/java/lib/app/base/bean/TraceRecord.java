/*
 * Gson-mapped holder; records stay raw JsonObject trees, so each record's fields are read later by
 * name.
 */
package lib.app.base.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The Bluetooth records handed by the tracing module, and the time of the newest one.
 */
public class TraceRecord {
    private List<JsonObject> records;
    /**
     * Zero when the JSON has no timestamp.
     */
    private long timestamp;

    public List<JsonObject> getRecords() {
        return records;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
