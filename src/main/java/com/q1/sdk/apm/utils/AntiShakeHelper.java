/*
 * Debounces calls by comparing the elapsed wall-clock time with a minimum interval.
 */
package com.q1.sdk.apm.utils;

/**
 * 防抖：上次调用距今不足间隔时视为无效调用。
 */
public class AntiShakeHelper {

    public static boolean isInvalidInvoke(long lastTime, int intervalMs) {
        return System.currentTimeMillis() - lastTime < intervalMs;
    }
}
