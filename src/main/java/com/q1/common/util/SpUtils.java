/*
 * Wraps one private SharedPreferences file, looked up through Q1ContextWrapper on every call.
 * Getters return "", 0 or the caller's default when a key is absent. Putters use apply, so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.q1.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.q1.common.Q1ContextWrapper;

/**
 * The SDK's SharedPreferences.
 */
public class SpUtils {

    private static final String NAME = "q1_sdk_sp";

    private static SharedPreferences sp() {
        // Q1ContextWrapper must already hold a context. Android caches preferences per file name,
        // so repeated lookups share one instance.
        return Q1ContextWrapper.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A value of another type stored under the same key makes the getter throw
        // ClassCastException.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
