/*
 * Holds one module's init result and version, and serialises them to a JSON object with the keys
 * initEntity and ver.
 */
package com.q1.sdk.report.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a module's init went (sdkInitEnd): its status text and version.
 */
public class InitModuleEntity {

    private final String initEntity;
    private final String ver;

    public InitModuleEntity(String initEntity, String ver) {
        this.initEntity = initEntity;
        this.ver = ver;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("initEntity", initEntity);
            object.put("ver", ver);
        } catch (JSONException e) {
            // A JSONException is only printed, so the returned object may lack keys.
            e.printStackTrace();
        }
        return object;
    }
}
