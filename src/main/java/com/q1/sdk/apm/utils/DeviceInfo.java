/*
 * Builds, once when the class loads, a three-line report header: maker and model, Android release
 * and API level, and CPU ABI and core count.
 */
package com.q1.sdk.apm.utils;

import android.os.Build;

/**
 * 报告头部的设备信息。
 */
public class DeviceInfo {

    public static final String HEAD_INFO = "设备: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
            + "系统: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\r\n"
            + "CPU: " + DeviceHelper.getCpuAbi() + " x" + DeviceHelper.getCpuCores() + "\r\n";
}
