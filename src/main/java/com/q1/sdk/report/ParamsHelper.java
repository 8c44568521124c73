package com.q1.sdk.report;

import java.util.HashMap;
import java.util.Map;

public class ParamsHelper {

    /**
     * @return a new map holding that one entry
     */
    public static Map<String, Object> createParams(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
