/*
 * Keeps a set of property keys that report strips from every event after merging; keys are only
 * added.
 */
package com.q1.sdk.apm.report;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 服务端配置的属性黑名单：上报时去掉名单内的属性。
 */
public class PropertiesManager {

    private static final PropertiesManager INSTANCE = new PropertiesManager();
    private final Set<String> blackList = new CopyOnWriteArraySet<>();

    public static PropertiesManager getInstance() {
        return INSTANCE;
    }

    public void addToBlackList(String key) {
        if (key != null) {
            blackList.add(key);
        }
    }

    public void removeBlackListed(Map<String, Object> properties) {
        // Removes keys from the caller's map in place through its key view; blacklisted keys that
        // are absent are ignored.
        properties.keySet().removeAll(blackList);
    }
}
