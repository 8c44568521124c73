/*
 * Stand-in for the ThinkingData Android SDK (cn.thinkingdata.analytics, not served by Maven Central);
 * see ThinkingAnalyticsSDK. Only the members the SDK calls.
 */
package cn.thinkingdata.analytics;

import org.json.JSONObject;

public class TDPresetProperties {

    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject toEventPresetProperties() {
        return properties;
    }
}
