/*
 * Callback interface with a single no-argument hook, onInitFinish, returning nothing.
 */
package com.q1.sdk.apm.core;

public interface APMCallback {
    void onInitFinish();
}
