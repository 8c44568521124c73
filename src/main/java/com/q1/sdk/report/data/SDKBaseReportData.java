/*
 * Collects an event's data in two maps: put and putAll write to extras, and putAllParams writes to
 * params.
 */
package com.q1.sdk.report.data;

import java.util.HashMap;
import java.util.Map;

/**
 * An event's data: params (signed on the BC log) and extras (its ExtInfo).
 */
public class SDKBaseReportData {

    private final HashMap<String, Object> params = new HashMap<>();
    private final HashMap<String, Object> extras = new HashMap<>();

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        extras.putAll(map);
    }

    public void putAllParams(Map<String, Object> map) {
        params.putAll(map);
    }

    /**
     * Both getters return the live maps, so callers can add to them directly.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }
}
