/*
 * Stores small APM values in one private SharedPreferences file through a singleton with typed
 * put, get and remove methods.
 */
package com.q1.sdk.apm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.q1.common.Q1ContextWrapper;

/**
 * APM 的小型键值存储（SharedPreferences q1_apm_kv）。
 */
public class MmkvUtils {

    private static final MmkvUtils INSTANCE = new MmkvUtils();

    public static MmkvUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Resolved on every call, so Q1ContextWrapper must already hold a context; a null context
     * makes this throw.
     */
    private SharedPreferences sp() {
        return Q1ContextWrapper.getContext().getSharedPreferences("q1_apm_kv", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and a read right after it already sees the new
        // value.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0 here and as "" in getString. A key stored with another type throws
     * ClassCastException.
     */
    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
