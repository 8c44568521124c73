/*
 * Holds one sample as strings, each defaulting to "unknown" so metrics that were not read still
 * carry that value; battery_level uses -1 instead.
 */
package com.q1.sdk.apm.perf.sample;

/**
 * 性能采样数据快照
 */
public class PerfInfo {

    public static final String UNKNOWN = "unknown";

    /**
     * Key names for the fps, app CPU and app memory fields.
     */
    public static final String KEY_FPS = "fps";
    public static final String KEY_APP_CPU_PERCENT = "app_cpu_percent";
    public static final String KEY_APP_MEMORY_GB = "app_memory_gb";

    /**
     * Wall-clock time of the sample in milliseconds; fps is measured on a separate uptime clock.
     */
    public long timestamp_ms;

    // fps: 取不到时为 "unknown"
    public String fps = UNKNOWN;
    public String fps_source = UNKNOWN; // 来源：choreographer|no_callback|unknown

    public String app_cpu_percent = UNKNOWN;
    public String system_cpu_percent = UNKNOWN;
    public String app_memory_gb = UNKNOWN;
    public String system_memory_used_gb = UNKNOWN;
    public String system_memory_total_gb = UNKNOWN;
    public String system_memory_used_percent = UNKNOWN;
    public int battery_level = -1; // -1 表示未知
    public String battery_state = UNKNOWN;

    public String thermal_state = UNKNOWN; // 温控档位
    public String thermal_source = UNKNOWN; // 采集来源
    public String thermal_detail = UNKNOWN; // 候选详情（分析用）

    // network_type: 网络类型
    public String network_type = UNKNOWN;
}
