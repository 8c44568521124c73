/*
 * Process-wide key-value store of base report data. It is backed by a ConcurrentHashMap, so
 * threads can read and write it without extra locking.
 */
package com.q1.sdk.apm.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APM 上报的基础数据（uuid、版本、区域、用户等），进程内共享。
 */
public class ReportDataManager {

    private static final ReportDataManager INSTANCE = new ReportDataManager();
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public static ReportDataManager getInstance() {
        return INSTANCE;
    }

    /** value 为 null 时移除该键。 */
    public void putBaseData(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so here a null key is skipped and a null
        // value becomes a removal instead of an exception.
        if (key == null) {
            return;
        }
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public Object getData(String key) {
        return key == null ? null : data.get(key);
    }
}
