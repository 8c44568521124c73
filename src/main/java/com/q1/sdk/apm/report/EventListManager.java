/*
 * Keeps a set of event names that report skips; names are only added, never removed.
 */
package com.q1.sdk.apm.report;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 服务端配置的事件黑名单：名单内的事件不上报。
 */
public class EventListManager {

    private static final EventListManager INSTANCE = new EventListManager();
    private final Set<String> blackList = new CopyOnWriteArraySet<>();

    public static EventListManager getInstance() {
        return INSTANCE;
    }

    public void addToBlackList(String event) {
        if (event != null) {
            blackList.add(event);
        }
    }

    /**
     * A null name returns false, since null is never added.
     */
    public boolean isInBlackList(String event) {
        return blackList.contains(event);
    }
}
