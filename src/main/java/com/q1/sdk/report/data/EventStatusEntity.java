/*
 * Records one step of a traced flow: its status, an optional detail, and its creation time in
 * epoch milliseconds. toMap turns it into a map for reporting.
 */
package com.q1.sdk.report.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a traced flow, with the time it happened.
 */
public class EventStatusEntity {

    private final String status;
    private final String detail;
    /**
     * Set when the object is constructed, not when toMap is called.
     */
    private final long time = System.currentTimeMillis();

    public EventStatusEntity(String status) {
        this(status, null);
    }

    public EventStatusEntity(String status, String detail) {
        this.status = status;
        this.detail = detail;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // A null detail is left out of the map rather than sent as null.
        if (detail != null) {
            map.put("detail", detail);
        }
        map.put("time", time);
        return map;
    }
}
