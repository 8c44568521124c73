/*
 * Reports the system's available memory as a string in whole megabytes.
 */
package com.q1.sdk.apm.utils.memory;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryInfo {

    /**
     * @return 系统可用内存，如 "1523MB"；取不到时 "unknown"
     */
    public static String getAvailMemory(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "unknown";
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and shifting by 20 gives MB, rounded down.
        return (mi.availMem >> 20) + "MB";
    }
}
