/*
 * Keeps one lazily created instance per class in a concurrent map. Both public methods share that
 * map, so asking for the same class through either method returns the same object.
 */
package com.q1.sdk.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance of each repository and use case, made on first use (no-arg constructor).
 */
public class CacheFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T obtainRepository(Class<T> type) {
        return obtain(type);
    }

    public static <T> T obtainUseCase(Class<T> type) {
        return obtain(type);
    }

    private static <T> T obtain(Class<T> type) {
        // computeIfAbsent runs the constructor at most once per class, even under concurrent
        // calls. A class without a usable no-arg constructor throws IllegalStateException, and
        // nothing is cached for it.
        return type.cast(INSTANCES.computeIfAbsent(type, k -> {
            try {
                return k.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + k.getName(), e);
            }
        }));
    }
}
