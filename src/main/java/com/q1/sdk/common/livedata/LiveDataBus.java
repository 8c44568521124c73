/*
 * Gives one shared MutableLiveData per enum key, created on the first request, so callers post and
 * observe through the same key.
 */
package com.q1.sdk.common.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticky events by key: an observer added later still gets the last value.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<Enum<?>, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    /**
     * synchronized guards the plain HashMap. The cast is unchecked, so asking for one key with two
     * different types fails only when a value is read.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(Enum<?> key, Class<T> type) {
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            bus.put(key, data);
        }
        return (MutableLiveData<T>) data;
    }
}
