/*
 * Estimates the share of CPU time spent idle since boot from the aggregate first line of
 * /proc/stat.
 */
package com.q1.sdk.apm.utils.cpu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class CpuHelper {

    /**
     * @return 开机以来 CPU 空闲占比，如 "83.5%"；/proc/stat 不可读时（Android 8 起的应用进程）为 "unknown"
     */
    public static String getCpuFree(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // The line reads cpu user nice system idle iowait and so on; index 0 is the label, so
            // the sum starts at 1.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // Idle counts idle plus iowait, so idle 800 and iowait 35 out of a total of 1000 gives
            // 83.5%.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return total <= 0 ? "unknown" : String.format(Locale.US, "%.1f%%", idle * 100.0 / total);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
