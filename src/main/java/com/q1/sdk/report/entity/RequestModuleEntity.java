package com.q1.sdk.report.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request of a module (requestInfo): where it went, how it ended and how long it took.
 */
public class RequestModuleEntity {

    private final String url;
    private final int code;
    private final String message;
    private final long duration;

    public RequestModuleEntity(String url, int code, String message, long duration) {
        this.url = url;
        this.code = code;
        this.message = message;
        this.duration = duration;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
            object.put("code", code);
            object.put("message", message);
            object.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
