/*
 * Takes one immediate reading of CPU, memory, battery, thermal and network state from a
 * SystemMetricsHelper and packs it into a new PerfInfo stamped with the current wall-clock time;
 * the fps fields are not set here.
 */
package com.q1.sdk.apm.perf.stream;

import com.q1.sdk.apm.perf.sample.PerfInfo;
import com.q1.sdk.apm.perf.sample.SystemMetricsHelper;

final class PerfSnapshotSampler {
    private final SystemMetricsHelper metrics = new SystemMetricsHelper();

    PerfInfo sample() {
        PerfInfo info = new PerfInfo();
        info.timestamp_ms = System.currentTimeMillis();
        info.app_cpu_percent = metrics.getAppCpuPercent();
        info.system_cpu_percent = metrics.getSystemCpuPercent();
        info.app_memory_gb = metrics.getAppMemoryGb();

        String[] mem = metrics.getSystemMemorySnapshot();
        // The snapshot is read by position as total, used, percent; when it is null those three
        // fields keep whatever PerfInfo starts with.
        if (mem != null) {
            info.system_memory_total_gb = mem[0];
            info.system_memory_used_gb = mem[1];
            info.system_memory_used_percent = mem[2];
        }

        info.battery_level = metrics.getBatteryLevel();
        info.battery_state = metrics.getBatteryState();
        info.thermal_state = metrics.getThermalState();
        info.network_type = metrics.getNetworkType();
        return info;
    }
}
