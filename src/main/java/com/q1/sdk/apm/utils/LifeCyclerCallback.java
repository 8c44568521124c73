/*
 * Counts started activities to publish a process-wide background flag; only the start and stop
 * callbacks do anything.
 */
package com.q1.sdk.apm.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 按已启动 Activity 数维护前后台状态：卡顿检测与性能诊断在后台时暂停。
 */
public class LifeCyclerCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that readers on any thread see the latest value.
     */
    public static volatile boolean AppInBackground = false;

    private int started;

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        AppInBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero in case a stop arrives without its start. For example, A starts (1), B
        // starts (2) and A stops (1), so the app stays in the foreground; then B stops (0) and the
        // flag turns to background.
        started = Math.max(0, started - 1);
        AppInBackground = started == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
