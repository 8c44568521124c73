/*
 * Collects this process's Java heap figures and, when an application context is available, the
 * system memory state into one JSON object, and also formats that object as one text line for a
 * report.
 */
package com.q1.sdk.apm.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.q1.common.Q1ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进程与系统内存信息（卡顿报告用）。
 */
public class AppInfo {

    /**
     * Builds the labelled text line from memoryInfoJson and ends it with CRLF.
     */
    public static String memoryInfo() {
        return "内存信息: " + memoryInfoJson() + "\r\n";
    }

    /**
     * app_max / app_total / app_free 为本进程 Java 堆（MB），sys_avail / sys_total 为系统内存（MB）。
     */
    public static JSONObject memoryInfoJson() {
        JSONObject json = new JSONObject();
        Runtime rt = Runtime.getRuntime();
        try {
            // Shifting right by 20 divides bytes by 1,048,576, rounding down, so 536,870,912 bytes
            // becomes 512 MB.
            json.put("app_max", rt.maxMemory() >> 20);
            json.put("app_total", rt.totalMemory() >> 20);
            json.put("app_free", rt.freeMemory() >> 20);
            Context ctx = Q1ContextWrapper.getContext();
            // Without a context, the sys_avail, sys_total and low_memory keys are simply absent.
            ActivityManager am = ctx == null ? null : (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                json.put("sys_avail", mi.availMem >> 20);
                json.put("sys_total", mi.totalMem >> 20);
                json.put("low_memory", mi.lowMemory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
