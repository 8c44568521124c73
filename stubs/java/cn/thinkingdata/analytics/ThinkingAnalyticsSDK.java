/*
 * Stand-in for the ThinkingData Android SDK v3 (cn.thinkingdata.analytics), which Maven Central does not
 * serve. It is not the real SDK and sends nothing: each tracked event, user-property call and change of
 * the super properties becomes one record, kept in memory (getRecords()) and appended as one JSON line
 * to files/thinkingdata-standin.ndjson in the app's files dir. Only the members the SDK calls.
 *
 * Record: {"type": track|user_set|user_setOnce|user_add|super_properties|third_party_sharing,
 *          "app_id", "event" (track only), "distinct_id", "account_id", "time", "properties"}
 * An event's properties are the super properties, then the dynamic ones, then its own.
 */
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    public static final String RECORD_FILE = "thinkingdata-standin.ndjson";

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static final List<JSONObject> RECORDS = new ArrayList<>();

    private final TDConfig config;
    private final String deviceId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private String distinctId = deviceId;
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /** @return a copy of every record so far, oldest first */
    public static List<JSONObject> getRecords() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicTracker != null) {
            merge(all, dynamicTracker.getDynamicSuperProperties());
        }
        merge(all, properties);
        record("track", eventName, all);
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        record("user_set", null, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        JSONObject added = new JSONObject();
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                put(added, key, properties.opt(key));
            }
        }
        merge(userProperties, added);
        record("user_setOnce", null, added);
    }

    public synchronized void user_add(String key, Number value) {
        put(userProperties, key, userProperties.optDouble(key, 0) + value.doubleValue());
        JSONObject added = new JSONObject();
        put(added, key, value);
        record("user_add", null, added);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        record("super_properties", null, superProperties);
    }

    public synchronized void clearSuperProperties() {
        List<String> keys = new ArrayList<>();
        superProperties.keys().forEachRemaining(keys::add);
        for (String key : keys) {
            superProperties.remove(key);
        }
        record("super_properties", null, superProperties);
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
        record("super_properties", null, superProperties);
    }

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicTracker = tracker;
    }

    public synchronized void enableThirdPartySharing(int types) {
        JSONObject properties = new JSONObject();
        put(properties, "types", types);
        record("third_party_sharing", null, properties);
    }

    /**
     * This stub fills in only #device_id and #os, whereas the real SDK's preset properties also
     * cover details such as the OS version, device model, screen size and network type.
     */
    public TDPresetProperties getPresetProperties() {
        JSONObject properties = new JSONObject();
        put(properties, "#device_id", deviceId);
        put(properties, "#os", "Android");
        return new TDPresetProperties(properties);
    }

    private void record(String type, String eventName, JSONObject properties) {
        JSONObject record = new JSONObject();
        put(record, "type", type);
        put(record, "app_id", config.appId);
        put(record, "event", eventName);
        put(record, "distinct_id", distinctId);
        put(record, "account_id", accountId);
        put(record, "time", System.currentTimeMillis());
        JSONObject copy = new JSONObject();
        merge(copy, properties);
        put(record, "properties", copy);
        synchronized (RECORDS) {
            RECORDS.add(record);
            try (Writer out = new FileWriter(new File(config.context.getFilesDir(), RECORD_FILE), true)) {
                out.write(record + "\n");
            } catch (IOException e) {
                System.err.println("ThinkingData stand-in: cannot write " + RECORD_FILE + ": " + e);
            }
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(into, key, from.opt(key));
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
